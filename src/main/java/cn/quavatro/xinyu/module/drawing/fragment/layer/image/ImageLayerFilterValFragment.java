/*
 * A slider panel that tunes the intensity of the selected image layer's first filter, from 0 to
 * 100 percent. initView seeds the slider from that filter's stored intensity only when the layer
 * has valid filters. Each progress change reapplies the same filter key with the new value.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.image;

import android.view.View;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

import filter.ImageFilterItem;
import app.drawing2.ImageLayer;
import app.drawing.widget.SeekBarItemHolder;
import app.drawing.widget.ToolbarViewHolder;

public class ImageLayerFilterValFragment extends BottomLayerFragment<ImageLayer> implements CustomSeekBar.OnSeekBarChangeListener {

    public SeekBarItemHolder valueHeader;

    @Override
    public void initView(View view) {
        new ToolbarViewHolder(view, this).setTitleRes(R.string.string_layer_style_intensity);

        valueHeader = new SeekBarItemHolder(view).setNameRes(R.string.string_layer_intensity);
        valueHeader.seekBar.setOnSeekBarChangeListener(this);
        ImageLayer imageLayer = getItem();
        // The listener is attached before this check, so onProgressChanged still runs without a
        // layer and returns after updating the label.
        if (imageLayer == null) return;
        app.text.ImageLayer data = (app.text.ImageLayer) imageLayer.getData();
        if (data.isFiltesValid()) {
            // The slider keeps its layout defaults when the layer has no valid filter.
            valueHeader.setMax(100).setUnit("%").setValue(((ImageFilterItem) data.getFilters().get(0)).intensity);
        }


    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        if (valueHeader != null) valueHeader.setValue(progress);
        ImageLayer imageLayer = getItem();
        if (imageLayer == null || valueHeader == null) return;
        app.text.ImageLayer data = (app.text.ImageLayer) imageLayer.getData();
        if (data.isFiltesValid()) {
            // The key is read again on every change, so the slider always edits the layer's
            // current first filter.
            imageLayer.setFilter(((ImageFilterItem) data.getFilters().get(0)).key, seekBar.getProgress());
            valueHeader.setValue(seekBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_layer_seekbar;
    }
}
