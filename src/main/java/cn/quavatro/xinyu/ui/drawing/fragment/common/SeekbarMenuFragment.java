/*
 * Shows one SlidrBar whose min, max, start value and bubble label come from the arguments. Each
 * slider change is sent straight through sendMenuDataChange, and status recovery resends the start
 * value. The listener is attached only after min, max and current value are set, so those setup
 * values are not reported as changes. It is removed in onDestroyView.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.SlidrBar;
import cn.quavatro.xinyu.ui.drawing.fragment.TitleMenuFragment;

public class SeekbarMenuFragment extends TitleMenuFragment implements SlidrBar.Listener {

    private SlidrBar mSlidrBar;

    private float mMax;
    private float mMin;
    private float mProgress;

    @Override
    protected void initView(View view) {
        super.initView(view);
        mSlidrBar = view.findViewById(R.id.slidrBar);
    }

    @Override
    protected void initData(View view, Bundle data) {
        super.initData(view, data);

        // Each missing key defaults to 100.
        mMax = data.getFloat("max", 100);
        mMin = data.getFloat("min", 100);
        mProgress = data.getFloat("progress", 100);

        mSlidrBar.setTextFormatter(getTextFormatter(data.getString("format", ""), data.getString("name", "")));
        mSlidrBar.setMin(mMin);
        mSlidrBar.setMax(mMax);
        mSlidrBar.setCurrentValue(mProgress);
        mSlidrBar.setListener(this);
    }

    @Override
    public void onDestroyView() {
        if (null != mSlidrBar) {
            mSlidrBar.setListener(null);
        }
        super.onDestroyView();
    }

    /**
     * Builds the formatter from name alone.
     */
    private SlidrBar.TextFormatter getTextFormatter(String format, String name) {
        return new CommonTextFormatter(name);
    }


    @Override
    public void valueChanged(SlidrBar slidrBar, float value) {
        sendMenuDataChange(value);
    }


    @Override
    protected void onStatusRecover() {
        sendMenuDataChange(mProgress);
    }

    /**
     * The keys written here must match those read in initData.
     */
    public static Bundle getBundle(String cmd, String title, String name, float min, float max, float progress, String format) {
        Bundle bundle = TitleMenuFragment.getBundle(cmd, title);
        bundle.putString("name", name);
        bundle.putFloat("min", min);
        bundle.putFloat("max", max);
        bundle.putFloat("progress",progress);
        bundle.putString("format", format);
        return bundle;
    }


    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_common_seekbar;
    }


    /**
     * Shows the slider's main text as a whole number and formats the bubble with name as a
     * String.format pattern, or "%.0f" when name is empty. Example: 42.7 shows "42" as text and
     * "43" in the bubble with the default pattern.
     */
    public static class CommonTextFormatter implements SlidrBar.TextFormatter {

        final String mName;

        public CommonTextFormatter(String name) {
            // name must be a format pattern that takes one float, because formatBubble passes it
            // straight to String.format.
            this.mName = TextUtils.isEmpty(name) ? "%.0f" : name;
        }

        @Override
        public String format(float value) {
            return String.format("%d", (int) value);
        }

        @Override
        public String formatBubble(float value) {
            return String.format(mName, value);
        }
    }
}
