/*
 * Renders an image option as an icon-font glyph. createOptionView builds one centered
 * ImageTextView that uses the "iconfont" face, the menu text color and a 38 dp image size.
 * bindOptionView then only swaps the view's text to the option's icon string, so that value is
 * drawn as font glyphs.
 */
package app.drawing.option;

import android.view.Gravity;
import android.view.ViewGroup;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.option.ImageOptionSelectBean;
import cn.quavatro.xinyu.module.drawing.cell.option.OptionSelectItemCell;
import cn.quavatro.xinyu.common.widget.ImageTextView;

import app.display.DisplayUtils;

public class IconOptionCell extends OptionSelectItemCell<ImageOptionSelectBean, ImageTextView> {
    @Override
    public ImageTextView createOptionView(ViewGroup parent) {
        ImageTextView view = new ImageTextView(parent.getContext());
        view.setFont("iconfont");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(parent.getResources().getColor(R.color.layer_menu_text));
        view.setImageSize(DisplayUtils.dp2px(38));
        return view;
    }

    @Override
    public void bindOptionView(ImageTextView view, ImageOptionSelectBean value, int index) {
        view.setText(value.getIcon());
    }
}
