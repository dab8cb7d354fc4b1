/*
 * Positions ViewPager2 pages so that pages left of the current one shrink, fade and slide right to
 * stack behind it, while pages on the right shrink toward sideScale. The current page, and right
 * pages up to 0.6 away, are reset to full size, no offset and full opacity. Both branches share
 * the lazily measured centerX.
 */
package cn.quavatro.xinyu.ui.holder.poster.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class PosterCustomTransformer2 implements ViewPager2.PageTransformer {

    public final static float sideScale = 0.72f;
    final static float mainScale = 1.0f;

    /**
     * Half the page width, cached from the first page that reports a width of at least 2; it stays
     * 0 until then.
     */
    public int centerX = 0;

    @Override
    public void transformPage(View page, float position) {
        if(position < 0f) {
            // 左侧页：按位置缩放、淡出并平移
            if(centerX < 1) centerX = page.getWidth() / 2;

            // Scale grows linearly, reaching 0.92 at -1 and 0.84 at -2 or beyond (clamped); e.g.
            // -0.5 gives 0.96.
            float factor = (Math.max(position, -2f) + 1) * 0.08f + 0.92f;
            page.setScaleY(factor);
            page.setScaleX(factor);

            if(position < -0.8f) {
                // Fades only past -0.8: -1 gives alpha 0.8, and -1.8 or further gives 0.
                float alpha = Math.min(1.0f, Math.max(0, 1.8f + position));
                page.setAlpha(alpha);
            } else {
                page.setAlpha(1f);
            }

            if(position > -3f) {
                // At -1 the page moves right by 0.918 of a page width, so it sits almost under the
                // current page.
                float offset = centerX * 2 * -position * 0.918f;
                page.setTranslationX(offset);
            } else {
                page.setTranslationX(0);
            }
        } else {
            if(position <= 0.6f) {
                page.setScaleY(mainScale);
                page.setScaleX(mainScale);
                page.setTranslationX(0);
                page.setAlpha(1f);
            } else {
                // 右侧页：缩小到 sideScale，并向中心收拢
                float factor = mainScale - Math.min(position - 0.6f, 1.0f) * (mainScale - sideScale);
                // Factor is 1 - min(p - 0.6, 1) × 0.28, so position 1 gives 0.888 and 1.6 onward
                // gives 0.72.
                page.setScaleY(factor);
                page.setScaleX(factor);
                page.setAlpha(1f);
                if(centerX < 1) centerX = page.getWidth() / 2;
                if(position < 1.5f && centerX > 0) {
                    // Pulls the page left by half its lost scale times centerX; at position 1 that
                    // is about 0.056 × centerX.
                    float offset = -centerX * (1 - factor) * 0.5f;
                    page.setTranslationX(offset);
                } else {
                    page.setTranslationX(0f);
                }
            }
        }
    }

}
