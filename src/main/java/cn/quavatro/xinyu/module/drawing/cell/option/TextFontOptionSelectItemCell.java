/*
 * Shows a font choice with a FontNameSVGView plus two status views, a progress indicator and a
 * completion mark. onBindViewHolder passes the bean's param and name to the font view and maps its
 * selection flag onto the status views: selected shows the mark, unselected hides both. The
 * ViewHolder also offers showProgress and isLoading for callers tracking a download. Because each
 * bind calls setSelected, it hides any progress shown earlier on that holder.
 */
package cn.quavatro.xinyu.module.drawing.cell.option;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;
import cn.quavatro.xinyu.module.drawing.widget.FontNameSVGView;

/**
 * 文字排版参数字体，加载和选择中状态
 */
public class TextFontOptionSelectItemCell extends ItemCell<ImageOptionSelectBean, TextFontOptionSelectItemCell.ViewHolder> {

    /**
     * Binding order has no effect here, since the font view and the status views are separate.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, ImageOptionSelectBean data, int position) {
        // 字体名称
        holder.text(data.getParam(), data.getName());
        // 字体选择
        holder.setSelected(data.isSelect());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The layout must contain the name, progress and complete ids; the status methods use them
        // without null checks.
        return new ViewHolder(ViewHolder.inflate(parent,R.layout.drawing_cell_item_resource_text_font_view));
    }

    /**
     * 文字排版/花式字体 svg 加载，进度显示
     */
    public static class ViewHolder extends ItemCell.ViewHolder {

        /**
         * 如果正在显示加载中的视图
         */
        public boolean loading=false;
        /**
         * Receives the font and name from each bind through text().
         */
        public FontNameSVGView fontNameView;
        public View progressView;
        public View completeView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fontNameView=itemView.findViewById(R.id.name);
            progressView=itemView.findViewById(R.id.progress);
            completeView=itemView.findViewById(R.id.complete);
            // 默认重置加载状态
            loading=false;
        }

        /**
         * 复位状态
         */
        public void resetState(){
            // Used for the unselected state: both status views are GONE.
            progressView.setVisibility(View.GONE);
            completeView.setVisibility(View.GONE);
        }

        /**
         * 显示下载进度
         */
        public void showProgress(){
            // Progress and completion are exclusive, so showing progress hides the mark.
            progressView.setVisibility(View.VISIBLE);
            completeView.setVisibility(View.GONE);
        }

        /**
         * 是否处于下载中
         */
        public boolean isLoading(){
            // Derived from the progress view, so it is true only between showProgress and the next
            // setSelected or resetState.
            return progressView.getVisibility()==View.VISIBLE;
        }

        /**
         * 是否选择
         */
        public void setSelected(boolean isSelected){
            if(isSelected){
                // Selection wins over progress: the progress view is hidden even while a download
                // is showing.
                progressView.setVisibility(View.GONE);
                completeView.setVisibility(View.VISIBLE);
            }else{
                resetState();
            }
        }

        /**
         * 加载字体
         */
        public void text(String font,String name){
            // Called on every bind with the bean's param as font, so a recycled holder always gets
            // the current item's font.
            fontNameView.setFont(font,name);
        }

    }

}
