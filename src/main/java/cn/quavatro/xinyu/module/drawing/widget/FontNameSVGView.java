/*
 * Draws a font's name as an image that is loaded asynchronously, either vector path data or a
 * bitmap, scaled to the view's inner height. The view subscribes to the loader itself:
 * subscription marks a load in progress and drawable holds the decoded result. While a load is
 * running and no image has arrived, a faint rounded box the width of the name is shown; when the
 * load ends without an image, the name is drawn as plain text. The nested loader builds a URL for
 * each configured host, tries the hosts in order, and decodes the downloaded file according to its
 * header bytes.
 */
package cn.quavatro.xinyu.module.drawing.widget;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import cache.ServiceRegistry;

import config.ConfigStore;

import app.geometry.DensityUtil;

import app.icon.PathIcon;

import app.manager.ServiceLocator;


import service.ManagedService;

import textlayout.SvgDecoder;



import java.io.File;
import java.io.FileInputStream;
import java.io.InterruptedIOException;
import java.io.IOException;
import java.util.List;

public class FontNameSVGView extends View implements Observer<Object> {
    public Disposable subscription = null;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String svgUrl;
    public String fontName;
    public Object drawable;
    /**
     * Stores the handle so that setFont and onDetachedFromWindow can cancel the load and onDraw
     * can tell that a load is running.
     */
    @Override
    public void onSubscribe(@NonNull Disposable d) {
        subscription = d;
    }

    @Override
    public void onNext(@NonNull Object data) {
        // Only path icons and bitmaps that aren't recycled are kept; any other value clears the
        // image. No redraw happens here, because onComplete or onError triggers it.
        if(data instanceof PathIcon || (data instanceof Bitmap && !((Bitmap)data).isRecycled())) {
            drawable = data;
        } else {
            drawable = null;
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Clearing the subscription with no image left makes onDraw fall back to drawing the name
        // as plain text.
        subscription = null;
        drawable = null;
        postInvalidate();
    }

    @Override
    public void onComplete() {
        subscription = null;
        postInvalidate();
    }

    public FontNameSVGView(Context context) {
        super(context);
        initPaint(context, null);
    }


    public FontNameSVGView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }


    public FontNameSVGView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000);
        // The SRC_IN color filter paints anything drawn, bitmaps included, as a solid shape in the
        // filter color, keeping only its alpha outline.
        paint.setColorFilter(new PorterDuffColorFilter(0xff000000,PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the load after a re-attach, but only when a URL is set, no image is held yet,
        // and no live subscription exists, such as after onDetachedFromWindow cancelled one.
        if (!TextUtils.isEmpty(svgUrl) && this.drawable == null) {
            if (subscription == null || subscription.isDisposed()) {
                loadFont(svgUrl);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the load so nothing arrives for a detached view. Setting the field to null lets
        // onAttachedToWindow load again.
        if (subscription != null && !subscription.isDisposed()) subscription.dispose();
        subscription = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as they stand whatever the mode, so the parent has to give this
        // view a bounded size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        // The height excludes vertical padding, but the width doesn't subtract horizontal padding.
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (w < 1 || h < 1 || (svgUrl == null && fontName == null)) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (drawable != null && (drawable instanceof PathIcon) && ((PathIcon)drawable).isValid()) {
            // Scales by height so the image fills the inner height and keeps its aspect ratio;
            // with h = 48 and an icon height of 24 the scale is 2.
            float scale = h * 1f / ((PathIcon)drawable).getHeight();
            canvas.scale(scale, scale);
            List<PathIcon.Segment> lines = ((PathIcon)drawable).getSegments();
            int size = lines.size();
            for (int i = 0; i < size; i++) {
                canvas.drawPath(lines.get(i).getPath(),paint);
            }

        } else  if (drawable != null && (drawable instanceof Bitmap) && !((Bitmap)drawable).isRecycled()) {
            float scale = h * 1f / ((Bitmap)drawable).getHeight();
            canvas.scale(scale, scale);
            canvas.drawBitmap((Bitmap) drawable,0,0,paint);
        } else if (subscription != null && !TextUtils.isEmpty(fontName)) {
            //let svg file load first.
            paint.setTextSize(h);
            // The text is sized to the full inner height only so its width can be measured for the
            // placeholder box.
            float width = paint.measureText(fontName);
            // The paint is shared, so its alpha is restored right after the translucent
            // placeholder.
            int alpha = paint.getAlpha();
            paint.setAlpha(50);
            RectF rec = new RectF(0, 0, width, h);
            // The corner radius is h/10 in integer division, so h = 48 gives 4.
            canvas.drawRoundRect(rec, h/10, h/10, paint);
            paint.setAlpha(alpha);
        } else if (subscription == null && !TextUtils.isEmpty(fontName)) {
            paint.setTextSize(h);
            // The baseline sits at 88% of the height, for example 44 when h = 50.
            canvas.drawText(fontName,0, h * 0.88f, paint);
        }
    }

    private void loadFont(String svg) {
        // Local file paths get ".png" appended before loading.
        if (svg.startsWith("file")) svg += ".png";
        ServiceRegistry.get(SvgFontLoader.class).load(svg).subscribe(this);
    }

    /**
     * A changed URL drops the current image, cancels any running load and starts a new one if the
     * URL isn't empty. A changed name only causes a redraw when there is no image, because the
     * name shows only in the placeholder and the plain-text fallback.
     */
    public void setFont(String svg, String name) {
        boolean refresh = false;
        if (!TextUtils.equals(svg, this.svgUrl)) {
            this.svgUrl = svg;
            this.drawable = null;
            if (this.subscription != null) {
                subscription.dispose();
                subscription = null;
            }
            if (!TextUtils.isEmpty(svg)) {
                loadFont(svg);
            }
            refresh = true;
        }
        if (!TextUtils.equals(name, this.fontName)) {
            this.fontName = name;
            refresh = refresh ? true : drawable == null;
        }
        if (refresh) postInvalidate();
    }

    public void setColor(int color) {
        // Passing 0 restores black with no filter, so bitmaps then draw in their own colors; any
        // other color tints every image in that color.
        paint.setColor(color == 0 ? 0xff000000 : color);
        paint.setColorFilter(color == 0 ? null : new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));
        invalidate();
    }


    public static class SvgFontLoader extends ManagedService<Object> {
        //1.https://npm.elemecdn.com/webfont-to-svg/svg/微软雅黑.svg

        public final String[] fontHosts = ConfigStore.getInstance().get("fonts_svg_hosts","https://npm.elemecdn.com/webfont-to-svg/svg/,https://mirror-one.example/svg/,http://mirror-two.example/font/svg/").split(",");


        public SvgFontLoader() {
            super("font_name");
        }

        @Override
        public LruCache createCache() {
            return new LruCache(20);
        }

        /**
         * The param is the host index in text form; a null or non-numeric value falls back to 0.
         * With param "1" the URL is the second host, then the key, then ".svg". An index past the
         * end of the list returns null.
         */
        @Override
        public String buildUrl(@NonNull String key, String param) {
            int pos = 0;
            try {
                pos = Integer.parseInt(param);
            } catch (Exception e) {
            }
            if (fontHosts.length < 1 || pos >= fontHosts.length) {
                return null;
            }
            return fontHosts[pos] + key + ".svg";
        }

        @Override
        public File fetchFile(@NonNull String url, String key, @NonNull File file) throws InterruptedIOException {
            // A value without "://" is treated as a bare font key. Each host index from 0 upward
            // is passed as the second argument, and the first file fetched is returned. Because
            // the loop is a do-while, index 0 is tried even when no hosts are configured.
            if (!url.contains("://")) {
                // try each configured host in turn
                int index = 0;
                do {
                    File local = super.fetchFile(url, String.valueOf(index), file);
                    if (local != null) {
                        return local;
                    }
                    index++;
                } while (index < fontHosts.length);
                return null;
            }
            return  super.fetchFile(url, key, file);
        }

        @Override
        public Object decodeFile(@NonNull File file) {
            // The header string is upper-cased so the prefix checks below match in any letter
            // case.
            String head = DensityUtil.readHeader(file,10);
            Object data = null;
            if (head != null) {
                head = head.toUpperCase();
                //JPEG (jpg)，文件头：FFD8FF
                //PNG (png)，文件头：89504E47
                if (head.startsWith("3C3F786D6C") || head.startsWith("3C737667")) {
                    try {
                        SvgDecoder decoder = ServiceLocator.get(SvgDecoder.class);
                        try (FileInputStream in = new FileInputStream(file)) {
                            data = decoder.decode(in);
                        }
                    } catch (IOException e) {
                    }
                    // A decode failure, including a swallowed IOException, deletes the file so a
                    // bad download isn't decoded again.
                    if (data == null) {
                        file.delete();
                    }
                } else if (head.startsWith("FFD8FF") || head.startsWith("89504E47") || head.startsWith("52494646")) {
                    data = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }
            return data;
        }
    }
}
