/*
 * Lets the user pick a QR code layer's level from four icon items keyed "l", "m", "q" and "h".
 * initView adds the items and calls updateSelection, which highlights the item matching the
 * layer's stored level. A click compares the view's tag with the four keys. It stores a new level
 * only when it differs from the current one, then re-runs updateSelection so exactly one key's
 * item is highlighted.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.qrcode;

import android.text.TextUtils;
import android.view.View;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerItemMenuFragment;

import app.drawing2.QrCodeLayer;

import app.drawing.widget.ToolbarViewHolder;

public class QRCodeLayerLevelFragment extends BottomLayerItemMenuFragment<QrCodeLayer> {

    public View levelLButton;
    public View levelMButton;
    public View levelQButton;
    public View levelHButton;

    @Override
    public void initView(View view) {
        ToolbarViewHolder toolbarViewHolder = new ToolbarViewHolder(view,this);
        toolbarViewHolder.setTitleRes(R.string.string_menu_layer_error_rate);
        super.initView(view);

        // These keys must stay identical to the literals in updateSelection and the tags array in
        // onClick, or a stored level will no longer highlight or be selectable.
        levelLButton = addIconItem("l",R.string.icon_layer_deep_bottom,R.string.string_layer_level_l);
        levelMButton = addIconItem("m",R.string.icon_layer_deep_down,R.string.string_layer_level_m);
        levelQButton = addIconItem("q",R.string.icon_layer_deep_up,R.string.string_layer_level_q);
        levelHButton = addIconItem("h",R.string.icon_layer_deep_top,R.string.string_layer_level_h);
        updateSelection();
    }

    public void updateSelection(){
        QrCodeLayer layer = getItem();
        if (layer == null) {
            return;
        }
        // A null or unknown stored level leaves all four buttons unselected; calling equals on the
        // literal avoids a null dereference.
        String level = layer.getData().getLevel();
        levelLButton.setSelected("l".equals(level));
        levelMButton.setSelected("m".equals(level));
        levelQButton.setSelected("q".equals(level));
        levelHButton.setSelected("h".equals(level));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        QrCodeLayer layer = getItem();
        if (layer == null) {
            return;
        }

        String level = layer.getData().getLevel();
        // The order of tags does not matter for matching; the loop stops at the first equal tag.
        String[] tags = new String[]{"l","m","q","h"};
        for (int i = 0; i < 4; i++) {
            if(tags[i].equals(view.getTag())){
                // Tapping the already active level does not call setLevel again; a view whose tag
                // matches no key leaves the layer untouched.
                if(!TextUtils.equals(level,tags[i])){
                   layer.setLevel(tags[i]);
                   updateSelection();
                }
                break;
            }
        }
    }
}
