package guidepage;

import android.app.Activity;
import android.view.View;

import cn.quavatro.guideview.Component;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.guide.component.CommonTextComponent;

import ui.guide.BaseGuide;

/**
 * One-time tip on the favorites page: the batch button manages the bucket.
 */
public class FavorGuide extends BaseGuide {

    @Override
    public void showGuides(Activity activity, View target, int versionCode, int storeVersion) {
        // Highlights the batch button of the favorites page.
        View view = target == null ? null : target.findViewById(R.id.batch);
        addGuide(createGuide(view, Component.ROUNDRECT,
                new CommonTextComponent(R.layout.guide_text_tip, Component.ANCHOR_BOTTOM, Component.FIT_CENTER, "点击这里可以批量管理收藏"))
                .createGuide());
    }
}
