package cn.quavatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.quavatro.xinyu.common.widget.TabSimpleDraweeView;

/**
 * Tab icon that shows one image while unselected and another while selected; the app's
 * TabSimpleDraweeView under the ui framework's name.
 */
public class TabImageView extends TabSimpleDraweeView {

    public TabImageView(Context context) {
        super(context);
    }

    public TabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectStatusUri(String normal, String selected) {
        setSelectUri(normal, selected);
    }
}
