package hint;

import android.app.Activity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.guide.component.CommonTextComponent;

import ui.guide.BaseGuide;

/**
 * One-time tip on the template editor: tap a layer of the drawing to change its content.
 */
public class IntegrationGuide extends BaseGuide {

    @Override
    public void showGuides(Activity activity, View target, int versionCode, int storeVersion) {
        // The drawing fills the page, so the tip sits in the middle without a highlight.
        addGuide(createGuide(null, Component.ROUNDRECT,
                new CommonTextComponent(R.layout.guide_text_tip, Component.ANCHOR_OVER, Component.FIT_CENTER, "点击图层可以修改内容"))
                .createGuide());
    }
}
