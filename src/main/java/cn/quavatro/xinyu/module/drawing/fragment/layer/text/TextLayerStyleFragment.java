/*
 * Builds the font-style menu for a text layer and applies each choice to the layer. initView adds
 * one icon per option and marks it selected from the layer's TextElement. onClick reads the
 * clicked view's tag and flips the matching style bit or the indent on the layer, and passes any
 * other tag to the parent menu. For style bits, the icon's selected state is the only record of
 * whether the bit was on, so it must match the element before a click.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.text;

import android.view.View;

import app.drawing2.DrawingLabel;
import app.drawing2.Layer;
import app.text.TextElement;
import app.drawing.widget.ToolbarViewHolder;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerItemMenuFragment;

public class TextLayerStyleFragment extends BottomLayerItemMenuFragment<DrawingLabel> {
    @Override
    public void initView(View rootView) {
        new ToolbarViewHolder(rootView, this)
                .setTitleRes(R.string.string_font_style);
        super.initView(rootView);
        Layer layer = getItem();
        // With no layer there is nothing to show, so no option icons are added.
        if (layer == null) return;
        // 样式位：粗体1、斜体2、删除线4、下划线8
        addIconItem("bold", R.string.icon_bold, R.string.string_layer_text_bold).setSelected((((TextElement) layer.getElement()).getStyle() & 1) == 1);
        addIconItem("italic", R.string.icon_italic, R.string.string_layer_text_italic).setSelected((((TextElement) layer.getElement()).getStyle() & 2) == 2);
        addIconItem("underline", R.string.icon_underline, R.string.string_layer_text_underline).setSelected((((TextElement) layer.getElement()).getStyle() & 8) == 8);
        addIconItem("strikethrough", R.string.icon_strikethrough, R.string.string_layer_text_strikethrough).setSelected((((TextElement) layer.getElement()).getStyle() & 4) == 4);
        // Indent shows as on for any positive value, not only the 2 that onClick sets.
        addIconItem("indent", R.string.icon_indent, R.string.string_layer_text_indent).setSelected(((TextElement) layer.getElement()).getIndent() > 0);
    }

    @Override
    public void onClick(final View v) {
        DrawingLabel layer = getItem();
        if (layer == null) return;
        TextElement element = layer.getElement();
        // Indent toggles between 0 and 2 rather than using a bit, and the icon state is read back
        // from the element afterwards.
        if ("indent".equals(v.getTag())) {
            if (element.getIndent() > 0) {
                layer.setIndent(0);
            } else {
                layer.setIndent(2);
            }
            v.setSelected(element.getIndent() > 0);
            return;
        }
        // The state before the click decides whether the bit is cleared or set.
        boolean wasSelected = v.isSelected();
        boolean select = !wasSelected;
        int style = "bold".equals(v.getTag()) ? 1 :
                ("italic".equals(v.getTag()) ? 2 :
                        ("underline".equals(v.getTag()) ? 8 :
                                ("strikethrough".equals(v.getTag()) ? 4 : 0)));
        if (style > 0) {
            v.setSelected(select);
            int oldStyle = element.getStyle();
            // Example: old style 3 with italic selected gives 3 & ~2 = 1; with underline
            // unselected it gives 3 | 8 = 11.
            layer.setStyle(wasSelected ? oldStyle & ~style : oldStyle | style);
        } else {
            // Tags that match no style go to the parent menu's click handling.
            super.onClick(v);
        }
    }
}
