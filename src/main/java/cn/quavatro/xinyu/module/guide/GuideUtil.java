/*
 * Shows a highlight guide over a target view through GuideBuilder, and stores per-key boolean
 * flags in the "guide" SharedPreferences file. The four show overloads all funnel into the one
 * that takes padding, a listener and a component array. The shorter overloads fill padding with 0,
 * or wrap a GuideView callback in a dismiss listener so that guides can be chained by tag. save
 * and read do not depend on show and let callers record and check a flag per key.
 */
package cn.quavatro.xinyu.module.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import cn.quavatro.base.ContextHolder;

import cn.quavatro.guideview.Component;
import cn.quavatro.guideview.Guide;
import cn.quavatro.guideview.GuideBuilder;

public class GuideUtil {

    public static void show(Activity activity, View view, int graphStyle, Component component, String lastTag, final GuideView guideView) {
        show(activity, view, graphStyle, 0, component, lastTag, guideView);
    }

    /**
     * When the guide is dismissed, guideView.onGuideNext receives lastTag, which the caller can
     * use to pick the next guide. A null guideView means nothing follows.
     */
    public static void show(Activity activity, View view, int graphStyle, int padding, Component component, final String lastTag, final GuideView guideView) {
        show(activity, view, graphStyle, padding, new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                if (guideView != null) {
                    guideView.onGuideNext(lastTag);
                }
            }
        }, component);
    }

    public static void show(Activity activity, View view, int graphStyle, GuideBuilder.OnVisibilityChangedListener listener, Component... components) {
        show(activity, view, graphStyle, 0, listener, components);
    }

    public static void show(Activity activity, View view, int graphStyle, int padding, GuideBuilder.OnVisibilityChangedListener listener, Component... components) {
        GuideBuilder builder = new GuideBuilder();
        // Overlay alpha 150 and highlight corner 8 are fixed for every guide; only the target,
        // padding, graph style, listener and components vary per call.
        builder.setTargetView(view)
                .setAlpha(150)
                .setHighTargetCorner(8)
                .setHighTargetPadding(padding)
                .setHighTargetGraphStyle(graphStyle)
                .setOverlayTarget(false)
                .setOutsideTouchable(false)
                .setOnVisibilityChangedListener(listener);
        // A null or empty array adds no components, leaving only the highlighted target.
        if (components != null && components.length > 0) {
            for (Component component : components) {
                builder.addComponent(component);
            }
        }
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guide.show(activity);
    }

    public static boolean save(String key, boolean value) {
        SharedPreferences preferences = ContextHolder.getContext().getSharedPreferences("guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean read(String key, boolean defaultValue) {
        SharedPreferences preferences = ContextHolder.getContext().getSharedPreferences("guide", Context.MODE_PRIVATE);
        // Returns defaultValue for a key that was never saved.
        return preferences.getBoolean(key, defaultValue);
    }

    public interface GuideView {
        void onGuideNext(String lastTag);
    }

}
