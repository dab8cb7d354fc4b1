/*
 * Shows a color picker seeded with a color from the arguments and reports colors in three ways.
 * Live changes while dragging go straight to getListener() with finish false. Submit sends the
 * picker's current color through sendMenuDataChange, and status recovery resends the color the
 * menu opened with. initData reads mColorPickerView, so it relies on initView having run first.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.common;

import android.os.Bundle;
import android.view.View;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.ColorPickerView;
import cn.quavatro.xinyu.ui.drawing.fragment.TitleMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.view.MenuDataView;

public class ColorPickerMenuFragment extends TitleMenuFragment implements ColorPickerView.ColorPickerListener {

    private ColorPickerView mColorPickerView;
    /**
     * Color the menu opened with, kept so onStatusRecover can restore it after any live previews.
     */
    private int mLastColor;

    @Override
    protected void initView(View view) {
        super.initView(view);
        mColorPickerView = view.findViewById(R.id.colorPickerView);
        mColorPickerView.setListener(this);
    }


    @Override
    protected void initData(View view, Bundle data) {
        super.initData(view, data);

        // A missing key falls back to opaque white (0xFFFFFFFF).
        mLastColor = data.getInt("color", 0xFFFFFFFF);
        mColorPickerView.setColor(mLastColor);
    }

    @Override
    protected void onStatusRecover() {
        sendMenuDataChange(mLastColor);
    }

    @Override
    protected void onSubmit() {
        sendMenuDataChange(mColorPickerView.getColor());
    }

    @Override
    public void onColorChanged(int color) {
        MenuDataView listener = getListener();
        if (null != listener) {
            // The action is empty and finish is false, so a parent such as ColorSelectMenuFragment
            // only moves its selection mark and does not record the color.
            listener.onMenuDataChange(getClass().getSimpleName(), "", false, color);
        }
    }


    public static Bundle getBundle(String cmd, String title, int color) {
        Bundle bundle = TitleMenuFragment.getBundle(cmd, title);
        bundle.putInt("color", color);
        return bundle;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_common_color_picker;
    }

}
