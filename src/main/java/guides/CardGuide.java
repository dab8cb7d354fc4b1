package guides;

import android.app.Activity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.guide.component.CommonTextComponent;

import ui.guide.BaseGuide;

/**
 * One-time tip on the card pages: swipe sideways to switch cards.
 */
public class CardGuide extends BaseGuide {

    @Override
    public void showGuides(Activity activity, View target, int versionCode, int storeVersion) {
        // The card pager fills the screen, so the tip sits in the middle without a highlight.
        View view = null;
        addGuide(createGuide(view, Component.ROUNDRECT,
                new CommonTextComponent(R.layout.guide_text_tip, Component.ANCHOR_OVER, Component.FIT_CENTER, "左右滑动可以切换卡片"))
                .createGuide());
    }
}
