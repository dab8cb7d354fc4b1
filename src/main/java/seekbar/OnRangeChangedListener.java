package seekbar;

import cn.quavatro.xinyu.module.plugin.puzzle.view.seekbar.RangeSeekBar;

/**
 * Reports drags of a RangeSeekBar's two thumbs; isLeft tells which thumb moves.
 */
public interface OnRangeChangedListener {
    void onRangeStart(RangeSeekBar seekBar, boolean isLeft);

    void onRangeChanged(RangeSeekBar seekBar, float left, float right, boolean isLeft);

    void onRangeEnd(RangeSeekBar seekBar, boolean isLeft);
}
