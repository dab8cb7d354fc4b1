/*
 * Wraps a name label, a value label and a seek bar found in a row view. It maps between the bar's
 * zero-based progress and a displayed value shifted by offset. Setters return this for chaining
 * and skip any view that was not found. After refresh(), setters do nothing and getValue returns
 * 0.
 */
package app.drawing.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import cn.quavatro.ui.R;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

import app.drawing.edit.RefreshTarget;

public class SeekBarItemHolder extends RefreshTarget {

    public TextView nameView;
    public TextView valueView;
    public CustomSeekBar seekBar;
    /**
     * Added to progress on read and subtracted on write; with offset 10, progress 5 reads as 15.
     */
    public int offset;
    public String unit;

    public SeekBarItemHolder(View itemView) {
        this(itemView, R.id.name, cn.quavatro.xinyu.R.id.val, cn.quavatro.xinyu.R.id.seekbar);
    }

    public SeekBarItemHolder(View itemView, int nameID, int valueID, int seekID) {
        nameView = itemView.findViewById(nameID);
        valueView = itemView.findViewById(valueID);
        seekBar = itemView.findViewById(seekID);
    }

    @Override
    public void refresh() {
        nameView = null;
        valueView = null;
        seekBar = null;
        super.refresh();
    }

    public int getValue() {
        return seekBar == null ? 0 : (seekBar.getProgress() + offset);
    }

    public int getOffset() {
        return offset;
    }

    public void setValue(int value) {
        if (seekBar != null) {
            // The progress is clamped at zero. With offset 10, setValue(3) puts the bar at 0,
            // while the label still shows 3 plus the unit.
            seekBar.setProgress(Math.max(0, value - offset));
        }
        if (valueView != null) {
            valueView.setText(value + (unit == null ? "" : unit));
        }
    }

    /**
     * max limits raw progress, so the largest value getValue can return is max plus offset.
     */
    public SeekBarItemHolder setMax(int max) {
        if (seekBar != null) {
            seekBar.setMax(max);
        }
        return this;
    }

    public SeekBarItemHolder setNameRes(@StringRes int resId) {
        if (nameView != null) {
            nameView.setText(resId);
        }
        return this;
    }

    public SeekBarItemHolder setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
        return this;
    }

    /**
     * Changing the offset later shifts what getValue returns without moving the bar.
     */
    public SeekBarItemHolder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public SeekBarItemHolder setUnit(String unit) {
        this.unit = unit;
        return this;
    }
}
