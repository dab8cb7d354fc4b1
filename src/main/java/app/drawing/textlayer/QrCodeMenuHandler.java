/*
 * Supplies the bottom-menu entries for a QrCodeLayer and handles their clicks. appendMenus reads
 * the current foreground and background colors from the layer's LogoLayer model to seed two
 * swatches. It then adds edit, logo, style, padding and error-level entries, followed by the
 * relation entries and the inherited ones. createExtraFragment turns each param into a color
 * picker, a layer fragment or, for editing, a text dialog whose QrTextCallback writes the new
 * content back.
 */
package app.drawing.textlayer;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.Layer;
import app.drawing2.QrCodeLayer;
import app.text.LogoLayer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ColorControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.qrcode.QRCodeLayerLevelFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.qrcode.QRCodeLayerLogoFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.qrcode.QRCodeLayerPaddingFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.qrcode.QRCodeLayerStyleFragment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class QrCodeMenuHandler extends BaseLayerMenu {

    public QrCodeMenuHandler(Map<String, BottomFragment> fragmentCache) {
        super(fragmentCache);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> container, Layer layer, boolean isResource) {
        if (layer == null || !(layer instanceof QrCodeLayer)) return;

        // On a QrCodeLayer, getModel yields a LogoLayer, which holds the content, foreground color
        // and background color used below.
        LogoLayer logo = ((QrCodeLayer) layer).getModel();

        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_edit, R.string.icon_keyboard_edit, "layer", "qrcode_edit"));
        container.add(new ColorControlMenuBean(R.string.string_menu_layer_color, logo.getColor(), "layer", "qrcode_color"));
        container.add(new ColorControlMenuBean(R.string.string_background_color, logo.getBackground(), "layer", "qrcode_background"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_logo, R.string.icon_qrcode_logo, "layer", "qrcode_logo"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_style, R.string.icon_qrcode_style, "layer", "qrcode_style"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_padding, R.string.icon_padding, "layer", "qrcode_padding"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_error_rate, R.string.icon_rate, "layer", "qrcode_level"));

        addRelationMenu(container, layer, isResource);
        super.appendMenus(container, layer, isResource);
    }


    @Override
    public BottomFragment createExtraFragment(AppCompatActivity activity, ControlMenuBean menu, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {
        // Any other layer type, or null, gets no fragment.
        if (layer == null || !(layer instanceof QrCodeLayer)) return null;
        QrCodeLayer qrLayer = (QrCodeLayer) layer;
        LogoLayer logo = qrLayer.getModel();

        if ("qrcode_edit".equals(menu.getParam())) {
            // The edit dialog opens with the current content, and its result goes to a
            // QrTextCallback bound to this layer. The dialog is shown directly, so this branch
            // returns no fragment.
            EditTextBottomDilaogFragment edit = new EditTextBottomDilaogFragment();
            edit.showEditDialog(activity.getSupportFragmentManager(), "编辑二维码内容", logo.getVal(), "网址(http://)或文本", true, new QrTextCallback(qrLayer));
        } else if ("qrcode_color".equals(menu.getParam())) {
            //二维码前景色
            return ((ColorSelectMenuFragment) getFragment(ColorSelectMenuFragment.class)).withArguments(ColorSelectMenuFragment.newArguments("color", false, logo.getColor())).withCallback((type, args, value, lock) -> {
                // The foreground is set through setColor, while the background branch uses the
                // generic setBackgroundColor.
                if (value != null && value instanceof Integer && layer != null) {
                    ((QrCodeLayer) layer).setColor((Integer) value);
                    // The swatch is updated and its row redrawn only when the tapped entry is a
                    // ColorControlMenuBean and the list has an adapter.
                    if (menu instanceof ColorControlMenuBean) {
                        ((ColorControlMenuBean) menu).setColor((Integer) value);
                        if (recyclerView != null && recyclerView.getAdapter() != null)
                            recyclerView.getAdapter().notifyItemChanged(position);
                    }
                }
            });
        } else if ("qrcode_background".equals(menu.getParam())) {
            //图层背景
            return ((ColorSelectMenuFragment) getFragment(ColorSelectMenuFragment.class)).withArguments(ColorSelectMenuFragment.newArguments("color", true, logo.getBackground())).withCallback((type, args, value, lock) -> {
                if (value != null && value instanceof Integer && layer != null) {
                    // Example: picking color C sets the layer background to C, sets this swatch to
                    // C, and then redraws only the row at position.
                    layer.setBackgroundColor((Integer) value);
                    if (menu instanceof ColorControlMenuBean) {
                        ((ColorControlMenuBean) menu).setColor((Integer) value);
                        if (recyclerView != null && recyclerView.getAdapter() != null)
                            recyclerView.getAdapter().notifyItemChanged(position);
                    }
                }
            });
        } else if ("qrcode_padding".equals(menu.getParam())) {
            // Padding, error level, logo and style each open a base-class layer fragment bound to
            // this layer.
            return getLayerFragment(QRCodeLayerPaddingFragment.class, layer);
        } else if ("qrcode_level".equals(menu.getParam())) {
            return getLayerFragment(QRCodeLayerLevelFragment.class, layer);
        } else if ("qrcode_logo".equals(menu.getParam())) {
            return getLayerFragment(QRCodeLayerLogoFragment.class, layer);
        } else if ("qrcode_style".equals(menu.getParam())) {
            return getLayerFragment(QRCodeLayerStyleFragment.class, layer);
        }

        // The edit branch and any unknown param both end here with no fragment.
        return null;
    }

    /**
     * Receives the edited text from the dialog. The layer is held through a WeakReference, so the
     * callback alone does not keep it reachable.
     */
    public static class QrTextCallback implements EditTextBottomDilaogFragment.TextCallback {
        public final WeakReference<QrCodeLayer> layerRef;

        public QrTextCallback(QrCodeLayer layer) {
            // A null layer leaves layerRef null, and onResult then does nothing.
            this.layerRef = layer == null ? null : new WeakReference<>(layer);
        }

        @Override
        public void onResult(String text) {
            QrCodeLayer layer = this.layerRef != null ? this.layerRef.get() : null;
            // TextUtils.equals treats two nulls as equal, so updateVal runs only on a real change.
            // Example: content "abc" with result "abc" leaves the layer untouched, while "abd"
            // updates it.
            if (layer != null && !TextUtils.equals(layer.getModel().getVal(), text))
                layer.updateVal(text);
            // Clearing the reference after the first result makes any later call do nothing.
            if (null != this.layerRef) this.layerRef.clear();
        }
    }
}
