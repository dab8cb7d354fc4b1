/*
 * Drives two seek bars that map progress linearly onto the text's letter spacing and line spacing
 * multipliers. initView binds both bars and seeds them from the element. onProgressChanged tells
 * the bars apart by view id and writes the converted value to the layer.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.text;

import android.view.View;
import android.widget.TextView;

import app.drawing.widget.ToolbarViewHolder;

import app.drawing2.DrawingLabel;
import app.drawing2.Layer;

import app.text.TextElement;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

public class TextLayerSpaceFragment extends BottomLayerFragment<DrawingLabel> implements CustomSeekBar.OnSeekBarChangeListener {
    public TextView verticalValueText, horizontalValueText;
    public CustomSeekBar verticalSeekBar, horizontalSeekBar;

    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_font_space);
        horizontalSeekBar = view.findViewById(R.id.h_seekbar);
        horizontalValueText = view.findViewById(R.id.h_val);
        verticalSeekBar = view.findViewById(R.id.v_seekbar);
        verticalValueText = view.findViewById(R.id.v_val);

        horizontalSeekBar.setOnSeekBarChangeListener(this);
        verticalSeekBar.setOnSeekBarChangeListener(this);

        // With no layer, the bars and labels keep their layout defaults.
        Layer layer = getItem();
        if (layer != null) {
            updateHorizontalSpacing(((TextElement)layer.getElement()).getLetterSpacing());
            updateVerticalSpacing(((TextElement)layer.getElement()).getLineSpacing());
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }

    /**
     * This is the inverse of 1 + progress/100, so a spacing of 1.5 gives progress 50; values below
     * 1 give negative progress.
     */
    public final void updateHorizontalSpacing(float spacing) {
        horizontalSeekBar.setProgress((int) ((spacing - 1) / 1 * 100));
        horizontalValueText.setText(String.format("%.1f倍", spacing));
    }

    public final void updateVerticalSpacing(float spacing) {
        // This is the inverse of 0.1 + progress*0.079, so a spacing of 2.0 gives 24 (24.05
        // truncated), which maps back to about 1.996, and a round trip can drift slightly.
        verticalSeekBar.setProgress((int) ((spacing - 0.1) / 7.9 * 100));
        verticalValueText.setText(String.format("%.1f倍", spacing));
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        DrawingLabel layer = getItem();
        if (layer == null) {
            return;
        }
        // Both bars share this listener, so the id decides which property is written.
        if (seekBar.getId() == R.id.h_seekbar && horizontalValueText != null) {
            layer.setLetterSpacing(1 + (float) progress / 100);
            // This label shows two decimals, whereas updateHorizontalSpacing shows one decimal for
            // the same value.
            horizontalValueText.setText(String.format("%.2f倍", layer.getElement().getLetterSpacing()));
        } else if (seekBar.getId() == R.id.v_seekbar && verticalValueText != null) {
            // A progress of 0 gives 0.1 and a progress of 100 gives 8.0.
            layer.setLineSpacing(0.1f + (float) progress * 7.9f / 100);
            verticalValueText.setText(String.format("%.1f倍", layer.getElement().getLineSpacing()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_text_layer_space;
    }
}
