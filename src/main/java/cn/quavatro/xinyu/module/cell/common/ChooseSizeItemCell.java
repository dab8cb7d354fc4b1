/*
 * Draws one poster-size option as a swatch. The swatch is scaled to the bean's rate and filled
 * with its colour. The icon and label switch between light and dark variants according to the
 * fill's brightness, and a grey outline is added for fills that would otherwise vanish against a
 * light background.
 */
package cn.quavatro.xinyu.module.cell.common;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.common.ChooseSizeBean;
import cn.quavatro.xinyu.module.widget.background.RoundScaleFrameLayout;

public class ChooseSizeItemCell extends ItemCell<ChooseSizeBean, ChooseSizeItemCell.ViewHolder> {
    /**
     * Perceived brightness = 0.299·R + 0.587·G + 0.114·B, and anything under 180 counts as dark.
     * Pure red gives 76.2, so it is dark. White gives 255, so it is not. Alpha is ignored, so
     * Color.TRANSPARENT (all channels 0) counts as dark.
     */
    public boolean isColorDark(final int color) {
        return (((Color.red(color) * 0.299f) + (Color.green(color) * 0.587f) + (Color.blue(color) * 0.114f)) < 180f);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.cell_item_poster_size_extend_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ChooseSizeBean item, int position) {
        holder.scale.setScale(item.getRate());

        holder.scale.getHolder().setFillColor(item.getColor());
        // White and transparent fills get a light grey stroke so the swatch edge stays visible.
        // Every other colour gets an invisible stroke, which also resets any stroke left by a
        // reused holder.
        if (item.getColor() == Color.WHITE || item.getColor() == Color.TRANSPARENT) {
            holder.scale.getHolder().setStrokeColor(0xFFDDDDDD);
        } else {
            holder.scale.getHolder().setStrokeColor(Color.TRANSPARENT);
        }

        // A dark fill gets the white-variant icon and white text. A light fill gets the
        // black-variant icon and dark grey text.
        boolean dark_color = isColorDark(item.getColor());
        holder.icon.setImageResource(dark_color ? R.mipmap.ic_poster_mark : R.mipmap.ic_poster_mark_black);
        holder.text.setTextColor(dark_color ? Color.WHITE : Color.DKGRAY);

        // A zero text resource clears the text view.
        if (item.getText() != 0) {
            holder.text.setText(item.getText());
        } else {
            holder.text.setText("");
        }

    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        RoundScaleFrameLayout scale;
        ImageView icon;
        TextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            scale = itemView.findViewById(R.id.scale);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
        }
    }
}
