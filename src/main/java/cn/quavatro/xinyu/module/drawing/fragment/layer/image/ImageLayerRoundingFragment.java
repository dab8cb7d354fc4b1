/*
 * A slider panel that sets one corner radius, in pixels, for all four corners of the selected
 * image layer. The slider's maximum is half the layer's shorter side. Its starting value is the
 * layer's current first corner radius.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.image;

import android.view.View;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

import app.drawing2.ImageLayer;
import app.drawing.widget.SeekBarItemHolder;
import app.drawing.widget.ToolbarViewHolder;

public class ImageLayerRoundingFragment extends BottomLayerFragment<ImageLayer> implements CustomSeekBar.OnSeekBarChangeListener {

    public SeekBarItemHolder valueHeader;

    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_layer_image_rounding);

        valueHeader = new SeekBarItemHolder(view).setNameRes(R.string.string_layer_rounding);
        valueHeader.seekBar.setOnSeekBarChangeListener(this);

        ImageLayer imageLayer = getItem();
        if (imageLayer == null) return;


        app.text.ImageLayer data = (app.text.ImageLayer) imageLayer.getData();
        // For example, a 300 by 200 layer gives a maximum of 100 px; the division is done in float
        // and then truncated to an int.
        valueHeader.setMax((int) (Math.min(data.getW(), data.getH()) / 2.0F)).setUnit("px")
                .setValue(Math.round(data.getRounding()[0]));
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        ImageLayer imageLayer = getItem();
        if (imageLayer == null || valueHeader == null) return;
        // All four corners get the same radius, so any different per-corner radii are overwritten.
        imageLayer.setRounding(progress, progress, progress, progress);
        valueHeader.setValue(progress);
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_layer_seekbar;
    }
}
