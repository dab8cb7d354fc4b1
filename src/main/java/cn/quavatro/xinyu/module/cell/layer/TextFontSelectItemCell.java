/*
 * Renders one row of a font picker. Each holder applies the "font_type" typeface from FontManager
 * at construction and records whether one was found. getModelView uses that flag to show either
 * the font's converted unicode glyph or its plain name, then hides the progress view and toggles
 * the selected mark. Unlike the other layer cells, it keeps the base span weight.
 */
package cn.quavatro.xinyu.module.cell.layer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;
import cn.quavatro.base.core.adapter.recycler.cell.BaseGodRecyclerItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.UnicodeUtil;
import cn.quavatro.xinyu.module.bean.layer.FontSelectBean;
import cn.quavatro.xinyu.module.font.FontManager;

public class TextFontSelectItemCell extends BaseGodRecyclerItemCell<FontSelectBean, TextFontSelectItemCell.ViewHolder> {

    @Override
    protected void getModelView(GodRecyclerAdapter adapter, Context context, Object host, TextFontSelectItemCell.ViewHolder viewHolder, FontSelectBean model, int position, View itemView) {
        // the unicode preview is only readable when the icon font is loaded
        if(!viewHolder.loadFont||TextUtils.isEmpty(model.getUnicode())){
            viewHolder.text.setText(model.getName());
        }else{
            viewHolder.text.setText(UnicodeUtil.convert(model.getUnicode()));
        }
        viewHolder.progress.setVisibility(View.GONE);
        viewHolder.image.setVisibility(model.isSelect()?View.VISIBLE:View.GONE);

    }

    @Override
    public GodRecyclerAdapter.ViewHolder onCreateViewHolder(GodRecyclerAdapter adapter, Context context, Object host, LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        return new TextFontSelectItemCell.ViewHolder(layoutInflater.inflate(R.layout.cell_item_layer_menu_text_font_view,parent,false));
    }

    public static class ViewHolder extends GodRecyclerAdapter.ViewHolder {

        TextView text;
        View image,progress;

        /**
         * Stays false until setTypeface receives a non-null typeface; getModelView reads it so
         * that a missing font falls back to the name text.
         */
        boolean loadFont = false;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            image = itemView.findViewById(R.id.image);
            progress = itemView.findViewById(R.id.progress);
            setTypeface(FontManager.getFonts().get("font_type"));
            // A single-argument setTextSize takes scaled pixels.
            text.setTextSize(15.8f);
        }

        /**
         * Can be called again after construction to swap the typeface; passing null clears
         * loadFont, so later binds show names instead of glyphs.
         */
        public void setTypeface(Typeface typeface){
            text.setTypeface(typeface);
            loadFont = typeface != null;
        }
    }
}
