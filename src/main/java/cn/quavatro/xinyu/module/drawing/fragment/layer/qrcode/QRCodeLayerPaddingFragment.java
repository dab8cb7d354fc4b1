/*
 * Edits a QR code layer's padding in pixels from a bottom panel. initView creates a seek bar whose
 * maximum is a quarter of the layer width, seeded with the current padding. Each progress change
 * writes that value to the layer and refreshes the bar's label.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.qrcode;

import android.view.View;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.widget.CustomSeekBar;

import app.drawing2.Layer;
import app.drawing2.QrCodeLayer;

import app.drawing.widget.SeekBarItemHolder;
import app.drawing.widget.ToolbarViewHolder;

public class QRCodeLayerPaddingFragment extends BottomLayerFragment<QrCodeLayer> implements CustomSeekBar.OnSeekBarChangeListener {
    public SeekBarItemHolder seekBarItem;

    @Override
    public void initView(View contentView) {
        ToolbarViewHolder toolbarViewHolder = new ToolbarViewHolder(contentView,this);
        toolbarViewHolder.setTitleRes(R.string.string_menu_layer_padding);
        seekBarItem = new SeekBarItemHolder(contentView).setNameRes(R.string.string_menu_layer_padding);
        seekBarItem.seekBar.setOnSeekBarChangeListener(this);

        QrCodeLayer layer = getItem();
        if (layer == null) {
            return;
        }
        // The width is read once when the view is built. For example, a width of 500 gives a
        // 0..125 px range; a fractional stored padding such as 12.7 shows as 12.
        seekBarItem.setMax((int) (layer.getData().getW() / 4f))
                .setUnit("px")
                .setValue((int) layer.getData().getPadding());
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
        // Only setPadding is needed, so the item is used through its Layer base type.
        Layer layer = getItem();
        if (layer == null || seekBarItem == null) {
            return;
        }
        // The bar's integer progress becomes the padding directly, with no scaling.
        layer.setPadding(progress);
        seekBarItem.setValue(progress);
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {
    }
}
