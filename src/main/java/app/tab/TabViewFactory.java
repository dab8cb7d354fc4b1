/*
 * Builds tab views from TabViewBean descriptions. createTab has createIconView read the icon spec,
 * a comma list of kind, resource and an optional selected resource. createIconView then inflates
 * an image, Fresco or Lottie tab layout, chosen by kind and by bean type, and sets the tab name on
 * its text view. When the bean has a subscribe spec and the tab is a ViewGroup, createBadge adds a
 * hidden dot or text badge, which is recorded in the caller's map under the spec's first part.
 */
package app.tab;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavatro.core.bean.tab.TabViewBean;
import cn.quavatro.ui.R;
import cn.quavatro.ui.widget.TabImageView;
import cn.quavatro.ui.widget.TabLottieView;

import java.util.Map;

import app.display.DisplayUtils;

public class TabViewFactory {

    /**
     * Used both to inflate tab layouts and, through its context, to look up drawables.
     */
    public final LayoutInflater inflater;

    public TabViewFactory(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Badges start hidden with GONE. Only RelativeLayout and FrameLayout parents get a badge; for
     * any other parent the new view is dropped and null is returned.
     */
    public final View createBadge(ViewGroup parent, String name, boolean isText) {
        View view;
        int size;
        Context context = parent.getContext();
        if (isText) {
            TextView small = new TextView(context);
            // Text badges use size 8 white text, are at least 15dp wide and wrap their content;
            // dot badges are 12dp squares.
            small.setTextSize(8.0f);
            small.setTextColor(Color.WHITE);
            small.setMinimumWidth(DisplayUtils.dpToPx(15));
            size = ViewGroup.LayoutParams.WRAP_CONTENT;
            view = small;
        } else {
            size = DisplayUtils.dpToPx(12);
            view = new View(context);
        }
        view.setVisibility(View.GONE);
        view.setBackgroundResource(R.drawable.tab_hot_bg);
        // In a RelativeLayout, the badge sits inside a FrameLayout wrapper centred horizontally,
        // pushed 20dp right and 1.5dp down within it.
        if (parent instanceof RelativeLayout) {
            FrameLayout frameLayout = new FrameLayout(context);
            FrameLayout.MarginLayoutParams layoutParams = new FrameLayout.MarginLayoutParams(size, size);
            layoutParams.topMargin = DisplayUtils.dpToPx(1.5f);
            layoutParams.leftMargin = DisplayUtils.dpToPx(20);
            frameLayout.addView(view, layoutParams);
            ((RelativeLayout) parent).addView(
                    frameLayout,
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ) {{
                        addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }}
            );
        } else if (parent instanceof FrameLayout) {
            // In a FrameLayout, the badge is centred and then offset by a 15dp left margin and a
            // 13.8dp bottom margin.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.leftMargin = DisplayUtils.dpToPx(15);
            layoutParams.bottomMargin = DisplayUtils.dpToPx(13.8f);
            parent.addView(view, layoutParams);
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Looks the name up among the app package's drawables. An unknown name gives 0, and a thrown
     * exception is printed and also gives 0.
     */
    public final int getDrawableId(String name) {
        Context context = this.inflater.getContext();
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public View createTab(ViewGroup parent, TabViewBean bean, Map<String, View> badges) {
        // Without an inflater, parent or bean, no tab is built.
        if (this.inflater == null || parent == null || bean == null) {
            return null;
        }
        View child = createIconView(parent, bean);
        if (child != null && child instanceof ViewGroup && !TextUtils.isEmpty(bean.getSubscibe())) {
            // Subscribe spec example: "msg,num" gives a text badge stored as msg, while "msg"
            // alone, or any second part other than num, gives a dot badge.
            String[] subscribes = bean.getSubscibe().split(",");
            if (subscribes != null && subscribes.length > 0) {
                View view = createBadge((ViewGroup) child,
                        subscribes[0],
                        subscribes.length > 1 ? "num".equals(subscribes[1]) : false);
                // With a null map, the badge is still attached but not recorded; a repeated name
                // replaces the earlier entry.
                if (view != null && badges != null) {
                    badges.put(subscribes[0], view);
                }
            }
        }
        return child;
    }


    public final View createIconView(ViewGroup parent, TabViewBean bean) {
        View child = null;
        // Icon spec examples: "image,tab_home" loads a drawable by name, "fresco,uri,selectedUri"
        // sets the normal and selected images, and "lottie,anim" loads an animation. Fewer than
        // two parts, or any other kind, gives null.
        String[] icons = bean.getIcon() == null ? null : bean.getIcon().split(",");
        if (icons != null && icons.length >= 2) {
            if ("image".equals(icons[0])) {
                child = createImageView(parent, bean.getType(), icons[1]);
            } else if ("fresco".equals(icons[0])) {
                child = createFrescoView(parent,
                        bean.getType(),
                        icons[1],
                        icons.length > 2 ? icons[2] : null);
            } else if ("lottie".equals(icons[0])) {
                child = createLottieView(parent, bean.getType(), icons[1]);
            }
            if (child != null) {
                TextView textView = child.findViewById(R.id.text);
                if (textView != null) {
                    // A null name shows as empty text, and layouts without a text view are left
                    // alone.
                    textView.setText(bean.getName() == null ? "" : bean.getName());
                }
            }
        }
        return child;
    }

    public final View createFrescoView(ViewGroup parent, String type, String icon, String selected) {
        // Bean type "image" picks the image-tab variant of each layout, and the R.id.type tag
        // records which kind was built.
        View child = this.inflater.inflate(
                "image".equals(type) ? R.layout.menu_image_tab_fresco_view : R.layout.menu_tab_fresco_view,
                parent,
                false
        );
        child.setTag(R.id.type, "fresco");
        TabImageView view = child.findViewById(R.id.icon);
        view.setSelectStatusUri(icon, selected);
        return child;
    }

    public final View createImageView(ViewGroup parent, String type, String icon) {
        View child = this.inflater.inflate(
                "image".equals(type) ? R.layout.menu_image_tab_common_view : R.layout.menu_tab_common_view,
                parent,
                false
        );
        child.setTag(R.id.type, "image");
        ImageView view = child.findViewById(R.id.icon);
        view.setImageResource(getDrawableId(icon));
        return child;
    }

    public final View createLottieView(ViewGroup parent, String type, String icon) {
        // An empty animation name yields no tab.
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        View child = this.inflater.inflate(
                "image".equals(type) ? R.layout.menu_image_tab_lottie_view : R.layout.menu_tab_lottie_view,
                parent,
                false
        );
        child.setTag(R.id.type, "lottie");
        TabLottieView view = child.findViewById(R.id.icon);
        // Names starting with http, https included, go to setAnimationFromUrl with the string as
        // both arguments; all others go to setAnimation.
        if (icon.startsWith("http")) {
            view.setAnimationFromUrl(icon, icon);
        } else {
            view.setAnimation(icon);
        }
        return child;
    }
}
