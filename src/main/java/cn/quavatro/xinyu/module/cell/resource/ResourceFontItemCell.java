/*
 * Lists fonts, with each row drawing its own name in that font, a progress view while the font
 * loads and a check view once it is ready or selected. The holder implements LoadingState, so
 * loading code drives the same two views that binding sets from the selection flag.
 */
package cn.quavatro.xinyu.module.cell.resource;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;
import cn.quavatro.xinyu.module.drawing.widget.FontNameSVGView;

import app.resources.AppContext;

import selection.LoadingState;

public class ResourceFontItemCell extends ItemCell<ResourceFontBean, ResourceFontItemCell.ViewHolder> {

    public static class ViewHolder extends ItemCell.ViewHolder implements LoadingState {

        FontNameSVGView tv;
        View progress;

        View complete;

        public ViewHolder(@NonNull View view) {
            super(view);
            tv = view.findViewById(R.id.name);
            progress = view.findViewById(R.id.progress);
            complete = view.findViewById(R.id.complete);
        }

        public void text(String font,String text) {
            // The row falls back to the default-font label only when both the font key and the
            // text are empty. An empty name with a set key is passed through as it is.
            if(TextUtils.isEmpty(text) && TextUtils.isEmpty(font)){
                tv.setFont(font, AppContext.getString(R.string.string_default_font));
            }else {
                tv.setFont(font, text);
            }
        }

        @Override
        public boolean isLoading() {
            return progress.getVisibility()==View.VISIBLE;
        }

        @Override
        public void setLoadingStatus(boolean isLoading, boolean result) {
            if(isLoading){
                progress.setVisibility(View.VISIBLE);
                complete.setVisibility(View.GONE);
            }else{
                progress.setVisibility(View.GONE);
                complete.setVisibility(result?View.VISIBLE:View.GONE);
            }
        }

        public void setSelected(boolean value){
            progress.setVisibility(View.GONE);
            if(value){
                complete.setVisibility(View.VISIBLE);
            }else{
                complete.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.drawing_cell_item_resource_text_font_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ResourceFontBean bean, int position) {
        // Binding always hides the progress view through setSelected, so a rebound row no longer
        // shows a load in progress.
        holder.text(bean.getKey(), bean.getName());
        holder.setSelected(bean.isSelect());
    }

}
