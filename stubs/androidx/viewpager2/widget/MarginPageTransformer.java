// Stand-in for androidx.viewpager2's MarginPageTransformer: moves each page by the margin times its
// distance from the current one, so a gap of marginPx shows between pages.
package androidx.viewpager2.widget;

import android.view.View;
import android.view.ViewParent;

public final class MarginPageTransformer implements ViewPager2.PageTransformer {

    private final int mMarginPx;

    public MarginPageTransformer(int marginPx) {
        if (marginPx < 0) {
            throw new IllegalArgumentException("Margin must be non-negative");
        }
        mMarginPx = marginPx;
    }

    @Override
    public void transformPage(View page, float position) {
        ViewParent parent = page.getParent() != null ? page.getParent().getParent() : null;
        if (!(parent instanceof ViewPager2)) {
            throw new IllegalStateException("Expected the page view to be managed by a ViewPager2 instance.");
        }
        float offset = mMarginPx * position;
        if (((ViewPager2) parent).getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
            page.setTranslationX(offset);
        } else {
            page.setTranslationY(offset);
        }
    }
}
