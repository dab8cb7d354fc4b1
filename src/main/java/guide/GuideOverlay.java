package guide;

import android.app.Activity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.guide.component.CommonTextComponent;

import ui.guide.BaseGuide;

/**
 * One-time tip on the user page: the works grid holds works, drafts and favorites.
 */
public class GuideOverlay extends BaseGuide {

    @Override
    public void showGuides(Activity activity, View target, int versionCode, int storeVersion) {
        // Highlights the grid of the user's works.
        View view = target == null ? null : target.findViewById(R.id.id_grid_works_menu);
        addGuide(createGuide(view, Component.ROUNDRECT,
                new CommonTextComponent(R.layout.guide_text_tip, Component.ANCHOR_BOTTOM, Component.FIT_CENTER, "作品、草稿和收藏都在这里"))
                .createGuide());
    }
}
