/*
 * Edits the intensity of a QR code layer's effect from a bottom panel. initView sets up a toolbar
 * and a 0..100 percent seek bar seeded from the layer's stored effect value. Each progress change
 * writes that value back to the layer and refreshes the bar's label.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.qrcode;

import android.view.View;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

import app.drawing2.QrCodeLayer;

import app.drawing.widget.SeekBarItemHolder;
import app.drawing.widget.ToolbarViewHolder;

public class QRCodeLayerEffectsValFragment extends BottomLayerFragment<QrCodeLayer> implements CustomSeekBar.OnSeekBarChangeListener {
    public SeekBarItemHolder seekBarItem;

    @Override
    public void initView(View contentView) {
        ToolbarViewHolder toolbarViewHolder = new ToolbarViewHolder(contentView,this);
        toolbarViewHolder.setTitleRes(R.string.string_layer_style_intensity);

        seekBarItem = new SeekBarItemHolder(contentView).setNameRes(R.string.string_layer_intensity);
        seekBarItem.seekBar.setOnSeekBarChangeListener(this);

        QrCodeLayer layer = getItem();
        // With no layer, the bar gets no max, unit or value, but its listener is already attached;
        // later moves reach onProgressChanged, which returns early.
        if (layer == null) {
            return;
        }
        seekBarItem.setMax(100)
                .setUnit("%")
                .setValue(layer.getData().getEffects_val());
    }


    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_layer_seekbar;
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        QrCodeLayer layer = getItem();
        if (layer == null || seekBarItem == null) {
            return;
        }
        // Progress is stored unchanged, so moving the bar to 40 sets the effect value to 40.
        layer.setEffectsVal(progress);
        seekBarItem.setValue(progress);
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
    }
}
