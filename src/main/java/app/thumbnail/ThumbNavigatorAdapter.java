/*
 * Supplies a NavigatorView with BucketEntity items, each drawn as a rounded thumbnail with a title
 * beneath it, plus a sliding bar indicator. Thumbnails are produced by ThumbnailLoader on the io
 * scheduler and delivered on the main thread to a ThumbLoader. The ThumbLoader stores the bitmap
 * in this adapter's LRU cache, keyed by URL, and invalidates the view; drawItem then reads from
 * that cache and skips the image until it arrives. thumbLoaders holds one pending loader per
 * index, so loadThumb and cancelThumb can reset it. Titles are shortened in getItemSize and cached
 * by position for drawItem. The single Paint, drawRect and clipPath are shared by every draw call,
 * so each draw method puts back the styles it changes.
 */
package app.thumbnail;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import cn.quavatro.core.widget.navigator.NavigatorView;
import cn.quavatro.mediapicker.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.ThumbnailLoader;
import app.model.media.BucketEntity;

import app.resources.AppContext;

import app.display.DisplayUtils;



import app.observer.ReferenceObserver;

public class ThumbNavigatorAdapter extends NavigatorView.Adapter<BucketEntity> {

    /**
     * Entries are measured in bytes, so maxSize is a byte budget. For example, if bitmaps are
     * 160×160 at 4 bytes per pixel, each takes 102,400 bytes, and about 20 fit in the 2,097,152
     * bytes used here.
     */
    public static class BitmapCache extends LruCache<String, Bitmap> {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public int sizeOf(String key, Bitmap value) {
            return value == null ? 1 : value.getByteCount();
        }

        @Override
        public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // A bitmap is recycled when it is evicted or replaced by a different bitmap; putting
            // the same bitmap again leaves it intact. drawItem checks isRecycled before drawing
            // for this reason.
            if (oldValue != null && !oldValue.isRecycled() && oldValue != newValue) {
                oldValue.recycle();
            }
        }

    }

    /**
     * Receives one loaded thumbnail for the URL it was created with. Errors are ignored, which
     * leaves the cache empty for that URL, so the next loadThumb call starts a new load.
     */
    public static class ThumbLoader extends ReferenceObserver<ThumbNavigatorAdapter, Bitmap> {

        public final String url;

        public ThumbLoader(ThumbNavigatorAdapter reference, String url) {
            super(reference);
            this.url = url;
        }

        @Override
        public void onReferenceNext(@NonNull ThumbNavigatorAdapter reference, Bitmap thumb) {
            cacheOf(reference).put(url, thumb);
            // Redraws so drawItem can pick up the newly cached bitmap.
            reference.invalidate();
        }

        @Override
        public void onReferenceError(@NonNull ThumbNavigatorAdapter reference, Throwable e) {
        }

    }

    public static BitmapCache cacheOf(ThumbNavigatorAdapter adapter) {
        return adapter.bitmapCache;
    }

    public final List<BucketEntity> items = new ArrayList<>();
    public final int thumbWidth;
    public final int borderWidth;
    /**
     * Width and height returned for every item; drawItem uses the first value as the item width.
     */
    public final float[] thumbSizes;
    public final BitmapCache bitmapCache;
    public final Paint paint;
    /**
     * Keyed by item index and holds at most one in-flight loader per index.
     */
    public final Map<Integer, ThumbLoader> thumbLoaders;
    /**
     * Shortened titles keyed by position, filled in by getItemSize.
     */
    public final Map<Integer, String> titles;
    public final RectF drawRect;
    public final ArgbEvaluator colorEvaluator;
    public final Path clipPath;

    public int titleColor;
    public int hintColor;

    public ThumbNavigatorAdapter() {
        super();
        this.thumbWidth = DisplayUtils.dp(80);
        this.borderWidth = DisplayUtils.dp(2.6f);
        this.thumbSizes = new float[]{
                DisplayUtils.dp(92), DisplayUtils.dp(128)
        };
        this.bitmapCache = new BitmapCache(2 * 1024 * 1024);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thumbLoaders = new HashMap<>();
        this.titles = new HashMap<>();
        this.drawRect = new RectF();
        this.colorEvaluator = new ArgbEvaluator();
        this.clipPath = new Path();

        this.titleColor = AppContext.getColor(R.color.colorTitleText);
        this.hintColor = AppContext.getColor(R.color.colorHint);

        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setColor(Color.BLACK);
        this.paint.setTextSize(DisplayUtils.sp(13));
        this.paint.setStyle(Paint.Style.FILL);

        // The corner radius is twice the border width. The clip path is a square from the origin
        // to thumbWidth and is used after the canvas is translated to the thumbnail's top-left
        // corner.
        int radius = 2 * borderWidth;
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        clipPath.addRoundRect(new RectF(0, 0, thumbWidth, thumbWidth), radii, Path.Direction.CW);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void loadThumb(int index) {
        BucketEntity item = getItem(index);
        String url = item == null ? null : item.getThumb();
        // A load starts only for a non-empty URL that is not already cached. Any earlier loader
        // for this index is reset before it is replaced. Mapping runs on the io scheduler, and the
        // result is observed on the main thread.
        if (!TextUtils.isEmpty(url) && cacheOf(this).get(url) == null) {
            ThumbLoader loader = thumbLoaders.get(index);
            if (loader != null) {
                loader.reset();
            }
            loader = new ThumbLoader(this, url);
            thumbLoaders.put(index, loader);
            Observable.just(url)
                    .subscribeOn(Schedulers.io())
                    .map(new ThumbnailLoader(thumbWidth))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loader);
        }
    }

    @Override
    public void cancelThumb(int index) {
        // Only the pending load is dropped; a bitmap that is already cached stays in the cache.
        ThumbLoader loader = thumbLoaders.remove(index);
        if (loader != null) {
            loader.reset();
        }
    }

    @Override
    public void drawIndicator(@NonNull Canvas canvas, @NonNull int index, int next,
                              int size,
                              RectF bound, RectF thumb,
                              float[] fromSize, float[] toSize,
                              @FloatRange(from = 0, to = 1) float change) {
        // When no thumbnail rect is given, the item bound is used instead.
        thumb = thumb == null ? bound : thumb;
        drawRect.set(0, 0, thumbWidth, 2 * borderWidth);
        // The bar's centre moves from the thumb centre to the bound centre as change goes from 0
        // to 1. For example, centres at 100 and 300 with change 0.5 give 200. The bar is
        // thumbWidth wide and 2×borderWidth tall, and its top sits borderWidth above the bound's
        // bottom, so half of it extends below the bound.
        drawRect.offset(thumb.centerX() + (bound.centerX() - thumb.centerX()) * change - drawRect.width() / 2, bound.height() - borderWidth);

        paint.setColor(titleColor);
        // borderWidth / 2 is integer division; for example, a borderWidth of 5 gives a corner
        // radius of 2.
        canvas.drawRoundRect(drawRect, borderWidth / 2, borderWidth / 2, paint);
    }

    @Override
    public void drawItem(@NonNull Canvas canvas, @NonNull int index, int position,
                         RectF bound, float[] size, @FloatRange(from = 0, to = 1) float change) {
        BucketEntity item = getItem(position);
        String url = item.getThumb();
        Bitmap bitmap = getBitmap(url);
        if (bitmap != null && !bitmap.isRecycled()) {
            // The thumbnail is inset by (size[0] − thumbWidth) / 2 on both the left and top. With
            // the 92dp width and 80dp thumbnail, that inset is 6dp. Right and bottom are set below
            // from that corner.
            drawRect.set(bound.left + (size[0] - thumbWidth) / 2, (size[0] - thumbWidth) / 2, 0, 0);
            drawRect.right = drawRect.left + thumbWidth;
            drawRect.bottom = drawRect.top + thumbWidth;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(hintColor);
            // The alpha overrides the hint colour's alpha and rises from 55 at change 0 to 255 at
            // change 1; change 0.5 gives 155. It applies to both the bitmap and the border.
            paint.setAlpha(55 + (int) (200 * (change)));

            // Translating the canvas lets the origin-based clipPath and border rect be reused, and
            // restoreToCount undoes both the translation and the clip.
            int saveCount = canvas.save();
            canvas.translate(drawRect.left, drawRect.top);
            canvas.clipPath(clipPath);
            canvas.drawBitmap(bitmap, 0, 0, paint);

            paint.setStrokeWidth(borderWidth / 2);
            paint.setStyle(Paint.Style.STROKE);
            drawRect.set(0, 0, thumbWidth, thumbWidth);
            canvas.drawRoundRect(drawRect, 2 * borderWidth, 2 * borderWidth, paint);

            canvas.restoreToCount(saveCount);
            // The shared paint goes back to full opacity before the title is drawn.
            paint.setAlpha(255);
        }

        String title = titles.get(position);
        // Uses the shortened title if getItemSize has already cached one for this position,
        // otherwise the full name, or "" if there is no name.
        title = TextUtils.isEmpty(title) ? (item.getName() == null ? "" : item.getName()) : title;
        paint.setColor((int) colorEvaluator.evaluate(change, hintColor, titleColor));
        // The text colour moves from the hint colour to the title colour, and the stroke thickens
        // the glyphs up to textSize/28 as change reaches 1. The baseline sits 1.2 text sizes above
        // the bound's bottom.
        paint.setStrokeWidth((paint.getTextSize() / 28) * change);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawText(title, 0, title.length(), bound.centerX(), bound.height() - paint.getTextSize() * 1.2f, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public float[] getItemSize(@NonNull int index, int position) {
        BucketEntity item = getItem(position);
        if (item != null && item.getName() != null) {
            titles.put(position, ellipsize(thumbWidth, item.getName()));
        }
        return thumbSizes;
    }

    /**
     * Starting at 6 characters, finds the first prefix whose width exceeds size, then keeps two
     * fewer characters and adds "...". For example, if 11 characters are the first to overflow,
     * the result is 9 characters plus "...". Texts of 6 characters or fewer are returned
     * unchanged.
     */
    public final String ellipsize(float size, String text) {
        for (int i = 6; i < text.length(); i++) {
            if (paint.measureText(text, 0, i) > size) {
                return text.substring(0, i - 2) + "...";
            }
        }
        return text;
    }

    public List<BucketEntity> getItems() {
        // Returns the live list; changing it directly skips notifyDataSetChanged.
        return items;
    }

    @Override
    public BucketEntity getItem(int position) {
        return items.get(position);
    }

    public final Bitmap getBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : bitmapCache.get(url);
    }

    /**
     * The contents are replaced in place, so the final items reference stays the same, and the
     * navigator is then notified and redrawn.
     */
    public void setItems(Collection<? extends BucketEntity> list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
        invalidate();
    }

}
