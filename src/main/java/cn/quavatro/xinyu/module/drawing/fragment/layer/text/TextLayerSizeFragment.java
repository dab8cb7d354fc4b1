/*
 * Shows a slider from 1 to 3000 for the text layer's font size. It is seeded from the element's
 * size rounded to an int, and every change writes the size and the label.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.text;

import android.view.View;
import android.widget.TextView;

import app.drawing.widget.ToolbarViewHolder;

import app.drawing2.DrawingLabel;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.SlideSeekBar;

public class TextLayerSizeFragment extends BottomLayerFragment<DrawingLabel> implements SlideSeekBar.OnChangeListener {
    public TextView sizeValueText;
    public SlideSeekBar sizeSeekBar;

    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_font_size);
        sizeValueText = view.findViewById(R.id.val);
        sizeSeekBar = view.findViewById(R.id.seekbar);
        // The listener is attached before the layer check; with no layer, onProgressChanged
        // returns without changing anything.
        sizeSeekBar.setOnChangeListener(this);
        DrawingLabel layer = getItem();
        if (layer == null) {
            return;
        }
        // The range is set before the progress so the element's size is placed within 1..3000.
        sizeSeekBar.setMin(1);
        sizeSeekBar.setMax(3000);
        // The stored size is rounded to the nearest int, e.g. 24.6 shows as 25, and the label is
        // taken from the slider after it applies its range.
        sizeSeekBar.setProgress(Math.round(layer.getElement().getSize()));
        sizeValueText.setText("" + sizeSeekBar.getProgress());
    }

    @Override
    public void onProgressChanged(SlideSeekBar slideSeekBar, int progress) {
        DrawingLabel layer = getItem();
        if (layer == null || sizeValueText == null) {
            return;
        }
        sizeValueText.setText("" + progress);
        // Each slider step writes the whole-number size straight to the layer.
        layer.setSize(progress);
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_layer_slide_seekbar;
    }

}
