package app.guide;

import android.app.Activity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.guide.component.CommonTextComponent;

import ui.guide.BaseGuide;

/**
 * One-time tip on the poster detail page: the edit action makes a poster from the template.
 */
public class PosterGuide extends BaseGuide {

    @Override
    public void showGuides(Activity activity, View target, int versionCode, int storeVersion) {
        // Highlights the edit action of the poster detail page.
        View view = target == null ? null : target.findViewById(R.id.edit);
        addGuide(createGuide(view, Component.ROUNDRECT,
                new CommonTextComponent(R.layout.guide_text_tip, Component.ANCHOR_TOP, Component.FIT_CENTER, "点击这里开始编辑"))
                .createGuide());
    }
}
