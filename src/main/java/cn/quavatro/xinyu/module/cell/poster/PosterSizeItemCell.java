/*
 * Renders one poster size as a scaled frame with a mark icon and a caption, and provides the
 * darkness test that picks between the light and black marks. The holder's scale, icon and text
 * fields are package-private, so other cells in this package, such as PosterSizeExtendItemCell,
 * can bind them directly.
 */
package cn.quavatro.xinyu.module.cell.poster;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterSizeBean;
import cn.quavatro.xinyu.module.widget.background.RoundScaleFrameLayout;

public class PosterSizeItemCell<VH extends PosterSizeItemCell.ViewHolder> extends ItemCell<PosterSizeBean, VH> {

    public static class ViewHolder extends ItemCell.ViewHolder{

        RoundScaleFrameLayout scale;
        ImageView icon;
        TextView text;
        public ViewHolder(@NonNull View view) {
            super(view);
            scale=view.findViewById(R.id.scale);
            icon=view.findViewById(R.id.icon);
            text=view.findViewById(R.id.text);
        }

    }

    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114 and ignores alpha. Pure red scores
     * 76.2 and counts as dark, while a gray of 200 on each channel scores 200 and counts as light.
     */
    public boolean isColorDark(@ColorInt int color){
        float luminance = 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color);
        // 亮度值小于180时，认为该颜色为深色。
        return luminance < 180;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent) {
        return (VH) new PosterSizeItemCell.ViewHolder(inflate(parent, R.layout.cell_item_poster_size_view));
    }

    @Override
    public void onBindViewHolder(VH holder, PosterSizeBean bean, int position) {
        holder.scale.setScale(bean.getRate());
        if(bean.getIcon()!=0) {
            holder.icon.setImageResource(bean.getIcon());
        }else {
            // Without a bean icon, darkness comes from the fill color the scale view already
            // holds, which this method never sets.
            boolean dark = isColorDark(holder.scale.getHolder().getFillColor());
            holder.icon.setImageResource(dark ? R.mipmap.ic_poster_mark : R.mipmap.ic_poster_mark_black);
        }
        if(bean.getText()!=0) {
            holder.text.setText(bean.getText());
        }else {
            holder.text.setText("");
        }

    }


}
