package tutorial;

import android.app.Activity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.guide.component.CommonTextComponent;

import ui.guide.BaseGuide;

/**
 * One-time tip on the drawing editor: tap a layer to edit it, pinch to scale and rotate.
 */
public class DrawingGuide extends BaseGuide {

    @Override
    public void showGuides(Activity activity, View target, int versionCode, int storeVersion) {
        // The drawing fills the screen, so the tip sits in the middle without a highlight.
        View view = null;
        addGuide(createGuide(view, Component.ROUNDRECT,
                new CommonTextComponent(R.layout.guide_text_tip, Component.ANCHOR_OVER, Component.FIT_CENTER, "点击图层可以选中编辑，双指可以缩放旋转"))
                .createGuide());
    }
}
