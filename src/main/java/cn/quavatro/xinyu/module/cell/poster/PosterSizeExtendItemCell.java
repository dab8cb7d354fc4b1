package cn.quavatro.xinyu.module.cell.poster;

import android.graphics.Color;
import android.view.ViewGroup;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterSizeBean;

/**
 * Variant with its own layout that also takes the background color from the bean. That layout must
 * provide the scale, icon and text ids.
 */
public class PosterSizeExtendItemCell extends PosterSizeItemCell {

    @Override
    public PosterSizeItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new PosterSizeItemCell.ViewHolder(inflate(parent, R.layout.cell_item_poster_size_extend_view));
    }

    @Override
    public void onBindViewHolder(PosterSizeItemCell.ViewHolder holder, PosterSizeBean bean, int position) {
        holder.scale.setScale(bean.getRate());
        holder.scale.getHolder().setFillColor(bean.getColor());
        if(bean.getColor()==Color.WHITE || bean.getColor()==Color.TRANSPARENT){
            holder.scale.getHolder().setStrokeColor(0xFFDDDDDD);
        }else {
            holder.scale.getHolder().setStrokeColor(Color.TRANSPARENT);
        }
        // Dark colors get the light mark and white text, light ones the black mark and dark-gray
        // text. An icon on the bean overrides the mark.
        boolean dark = isColorDark(bean.getColor());
        if(bean.getIcon()!=0) {
            holder.icon.setImageResource(bean.getIcon());
        }else {
            holder.icon.setImageResource(dark ? R.mipmap.ic_poster_mark : R.mipmap.ic_poster_mark_black);
        }
        holder.text.setTextColor(dark ? Color.WHITE : Color.DKGRAY);
        // A zero text id clears the text view.
        if(bean.getText()!=0) {
            holder.text.setText(bean.getText());
        }else {
            holder.text.setText("");
        }
    }
}
