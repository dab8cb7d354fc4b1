/*
 * Edits an image layer's corner radius and its horizontal and vertical flips, sending each change
 * through sendMenuDataChange. The starting radius and scale values come from the bundle built by
 * getBundle. initData reads them and sets up the slider and both flip labels. Each flip label
 * stores its on or off state as a Boolean tag, which onClick negates to toggle the flip.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.layer.image;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.SlidrBar;
import cn.quavatro.xinyu.ui.drawing.fragment.TitleMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.SeekbarMenuFragment;

public class ImageLayerStyleMenuFragment extends TitleMenuFragment implements SlidrBar.Listener {

    private float mRadius;
    private float mScaleX;
    private float mScaleY;
    private TextView mFlipVertical;
    private TextView mFlipHorizontal;

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_image_layer_style;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mFlipVertical = view.findViewById(R.id.id_flip_vertical);
        mFlipHorizontal = view.findViewById(R.id.id_flip_horizontal);
        mFlipVertical.setOnClickListener(this);
        mFlipHorizontal.setOnClickListener(this);
    }

    @Override
    protected void initData(View view, Bundle data) {
        super.initData(view, data);
        // Defaults are radius 0 and scale 1, that is, not flipped.
        mRadius = data.getFloat("radius", 0);
        mScaleX = data.getFloat("scaleX", 1);
        mScaleY = data.getFloat("scaleY", 1);
        SlidrBar radius = view.findViewById(R.id.slidrBar);
        // The slider goes up to 500, shown in px by the formatter below.
        radius.setMax(500);
        radius.setCurrentValue(mRadius);
        radius.setTextFormatter(new SeekbarMenuFragment.CommonTextFormatter("圆角 : %.0f px"));
        radius.setListener(this);
        // A scale below -0.9 counts as flipped, so scaleX -1 turns the horizontal label on. These
        // calls also set the tags that onClick casts, and they send scaleX and scaleY at once as
        // -1 or 1.
        updateFlipStatus(true, mScaleX < -0.9);
        updateFlipStatus(false, mScaleY < -0.9);
    }

    @Override
    protected void onStatusRecover() {
        // Resends the scale and radius values read from the arguments, since toggles and slider
        // moves don't update these fields.
        sendMenuDataChange("scaleX", mScaleX);
        sendMenuDataChange("scaleY", mScaleY);
        sendMenuDataChange("radius", mRadius);
    }

    private void updateFlipStatus(boolean horizontal, boolean selected) {
        // Selected labels use the normal text color and unselected ones the tip color.
        int color = getResources().getColor(selected ? R.color.layer_menu_text : R.color.layer_menu_text_tip);
        if (horizontal) {
            mFlipHorizontal.setTextColor(color);
            mFlipHorizontal.setTag(selected);
            // Scale is always sent as exactly -1 or 1, whatever fractional value came in.
            sendMenuDataChange("scaleX", selected ? -1f : 1f);
        } else {
            mFlipVertical.setTextColor(color);
            mFlipVertical.setTag(selected);
            sendMenuDataChange("scaleY", selected ? -1f : 1f);
        }
    }

    @Override
    public void valueChanged(SlidrBar slidrBar, float value) {
        sendMenuDataChange("radius", value);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_flip_vertical) {
            // The tag holds the current state, so negating it toggles the vertical flip.
            updateFlipStatus(false, !(Boolean) mFlipVertical.getTag());
        } else if (view.getId() == R.id.id_flip_horizontal) {
            updateFlipStatus(true, !(Boolean) mFlipHorizontal.getTag());
        } else {
            super.onClick(view);
        }
    }

    public static Bundle getBundle(String cmd, String title, float radius, float scaleX, float scaleY) {
        Bundle bundle = getBundle(cmd, title);
        bundle.putFloat("radius", radius);
        bundle.putFloat("scaleX", scaleX);
        bundle.putFloat("scaleY", scaleY);
        return bundle;
    }
}
