/*
 * Builds the bottom control menu for a layer whose element is a TextElement, and maps each chosen
 * menu entry to the panel or dialog that edits it. appendMenus adds eight text entries, each
 * tagged with the group "layer" and a param string, then the background and relation entries, then
 * whatever the base class adds. createExtraFragment later switches on that same param to pick the
 * fragment. Colour picks flow back through applyTextColor, which updates both the label and the
 * menu icon, and text edits flow back through EditTextCallback. A layer without a TextElement gets
 * no entries and no fragment.
 */
package app.drawing.textlayer;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.IconColorControlMenuBean;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerAlignFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerEffectsFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerFontFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerSizeFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerSpaceFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.text.TextLayerStyleFragment;

import app.drawing.edit.DrawingMenuController;
import app.drawing2.DrawingLabel;
import app.drawing2.Layer;
import app.text.TextElement;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class TextLayerMenu extends BaseLayerMenu {

    public TextLayerMenu(Map<String, BottomFragment> fragmentMap) {
        super(fragmentMap);
    }


    @Override
    public void appendMenus(List<ControlMenuBean> menuBeans, Layer current, boolean horizontal) {

        // The instanceof test also fails for a null element, so only a real TextElement gets past
        // this point.
        TextElement textElement = null;
        if (current.getElement() != null && current.getElement() instanceof TextElement) {
            textElement = (TextElement) current.getElement();
        }

        // A non-text layer leaves menuBeans untouched and skips even the base-class entries below.
        if (textElement == null) {
            return;
        }

        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_edit, R.string.icon_keyboard_edit, "layer", "edit"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_font, R.string.icon_font, "layer", "text_font"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_font_size, R.string.icon_font_size, "layer", "text_size"));
        // The colour entry carries the text's current colour so its icon can show it, and
        // applyTextColor keeps that value in step after each change.
        menuBeans.add(new IconColorControlMenuBean(R.string.string_menu_layer_color, R.string.icon_text, textElement.getColor(), "layer", "text_color"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_font_effects, R.string.icon_text_nature, "layer", "text_effects"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_style, R.string.icon_text_style, "layer", "text_style"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_align, R.string.icon_text_align, "layer", "text_align"));
        menuBeans.add(new FontIconControlMenuBean(R.string.string_menu_layer_space, R.string.icon_text_space, "layer", "text_space"));

        // The call order sets the entry order: text items first, then background and relation
        // entries, and the base-class items last.
        addBackgroundMenu(menuBeans, current, horizontal);
        addRelationMenu(menuBeans, current, horizontal);

        super.appendMenus(menuBeans, current, horizontal);
    }

    @Override
    public BottomFragment createExtraFragment(AppCompatActivity activity, ControlMenuBean controlMenuBean, DrawingMenuController menuController, Layer current, RecyclerView menuView, int position) {

        TextElement textElement = null;
        if (current.getElement() != null && current.getElement() instanceof TextElement) {
            textElement = (TextElement) current.getElement();
        }

        // Both checks are needed because the edit callback and applyTextColor cast the layer to
        // DrawingLabel, and returning null gives the caller no fragment.
        if (textElement == null || !(current instanceof DrawingLabel)) {
            return null;
        }

        // Editing opens a dialog directly with the current text and returns null, so this entry
        // yields no bottom fragment; the new text arrives later in EditTextCallback.
        if ("edit".equals(controlMenuBean.getParam())) {
            EditTextBottomDilaogFragment dialogFragment = new EditTextBottomDilaogFragment();
            dialogFragment.showEditDialog(activity.getSupportFragmentManager(), "编辑文本", textElement.getVal(), null, true, new EditTextCallback((DrawingLabel) current));
            return null;
        }

        if ("text_color".equals(controlMenuBean.getParam())) {
            // Reuses the ColorSelectMenuFragment from getFragment, seeded with the text's current
            // colour; the lambda captures the layer, menu bean, view and position so the picked
            // colour can be applied and the icon refreshed.
            return ((ColorSelectMenuFragment) getFragment(ColorSelectMenuFragment.class)).
                    withArguments(ColorSelectMenuFragment.newArguments("color", false, textElement.getColor())).
                    withCallback((group, param, color, alpha) -> applyTextColor(current, controlMenuBean, menuView, position, group, param, color, alpha));
        }

        // Each remaining param maps to one fragment bound to the layer, and any param not listed
        // falls through to null.
        if ("text_size".equals(controlMenuBean.getParam())) {
            return getLayerFragment(TextLayerSizeFragment.class, current);
        }

        if ("text_align".equals(controlMenuBean.getParam())) {
            return getLayerFragment(TextLayerAlignFragment.class, current);
        }

        if ("text_style".equals(controlMenuBean.getParam())) {
            return getLayerFragment(TextLayerStyleFragment.class, current);
        }

        if ("text_space".equals(controlMenuBean.getParam())) {
            return getLayerFragment(TextLayerSpaceFragment.class, current);
        }

        if ("text_effects".equals(controlMenuBean.getParam())) {
            return getLayerFragment(TextLayerEffectsFragment.class, current);
        }

        if ("text_font".equals(controlMenuBean.getParam())) {
            return getLayerFragment(TextLayerFontFragment.class, current);
        }

        return null;
    }


    /**
     * Ignores a null layer and any value that is not an Integer. Otherwise it sets the label's
     * text colour. When the entry is a colour entry, it also stores the colour on the bean and has
     * the adapter redraw only the row at position, so the icon shows the new colour without
     * rebuilding the menu. The DrawingLabel cast relies on createExtraFragment having checked the
     * layer type.
     */
    private static void applyTextColor(Layer layer, ControlMenuBean currentMenu, RecyclerView menuView, int position, String group, String param, Object colorVal, boolean isAlpha) {
        if (colorVal == null || !(colorVal instanceof Integer) || layer == null) {
            return;
        }

        DrawingLabel label = (DrawingLabel) layer;
        int color = (int) colorVal;
        label.setTextColor(color);

        if (currentMenu instanceof IconColorControlMenuBean) {
            ((IconColorControlMenuBean) currentMenu).setColor(color);
            if (menuView != null && menuView.getAdapter() != null) {
                menuView.getAdapter().notifyItemChanged(position);
            }
        }
    }


    /**
     * Holds the label through a WeakReference so a pending dialog does not keep the layer
     * reachable, and a null label gives a callback that changes nothing.
     */
    public static class EditTextCallback implements EditTextBottomDilaogFragment.TextCallback {

        public final WeakReference<DrawingLabel> layerRef;

        public EditTextCallback(DrawingLabel layer) {
            this.layerRef = layer == null ? null : new WeakReference<>(layer);
        }

        @Override
        public void onResult(String text) {

            DrawingLabel layer = this.layerRef != null ? this.layerRef.get() : null;
            // setText runs only when the text really differs, so confirming unchanged text leaves
            // the label alone; TextUtils.equals also treats two nulls as equal.
            if (layer != null && !TextUtils.equals(layer.getElement().getVal(), text)) {
                layer.setText(text);
            }

            // Clearing after the first result means any later onResult call finds no label and
            // makes no change.
            if (layerRef != null) {
                layerRef.clear();
            }
        }
    }
}
