/*
 * Previews a text style option. Every cell shows the sample "Aa" in the menu text color at 28 dp.
 * Binding applies the option's parameter as rich-text styling, together with its tag when that tag
 * is a HashMap.
 */
package app.drawing.option;

import android.view.ViewGroup;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;
import cn.quavatro.xinyu.module.drawing.cell.option.OptionSelectItemCell;
import cn.quavatro.xinyu.module.drawing.widget.TextStyleView;

import java.util.HashMap;

import app.display.DisplayUtils;

public class TextStyleOptionCell extends OptionSelectItemCell<ImageOptionSelectBean, TextStyleView> {
    @Override
    public TextStyleView createOptionView(ViewGroup parent) {
        TextStyleView view = new TextStyleView(parent.getContext());
        view.setTextColor(parent.getResources().getColor(R.color.layer_menu_text));
        view.setTextSize(DisplayUtils.dp2px(28));
        view.setText("Aa");
        return view;
    }

    @Override
    public void bindOptionView(TextStyleView view, ImageOptionSelectBean value, int index) {
        Object rawTag = value.getTag();
        HashMap tag = null;
        // Any other tag type is dropped and null is passed instead, so setRichText receives either
        // a map or null.
        if (rawTag != null && rawTag instanceof HashMap) {
            tag = (HashMap) rawTag;
        }
        view.setRichText(value.getParam(), tag);
    }
}
