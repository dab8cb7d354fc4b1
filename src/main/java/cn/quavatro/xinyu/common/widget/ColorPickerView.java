/*
 * Draws an HSV color picker: a saturation/value panel on the left, whose fill depends on the
 * current hue, and a narrow vertical hue strip near the right edge. The color lives only in mHue,
 * mSat and mVal. onSizeChanged lays out both rects and updateButtonPoint maps the values to thumb
 * positions; touch drags do the reverse and report each color to a weakly held listener. Both
 * backgrounds are cached bitmaps, freed on resize or detach and rebuilt lazily in onDraw. Every
 * padding getter adds mPanelSpace, leaving room for thumbs that reach past the rects.
 */
package cn.quavatro.xinyu.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.quavatro.base.utills.SystemUtil;

import java.lang.ref.WeakReference;

public class ColorPickerView extends View {

    public interface ColorPickerListener {
        void onColorChanged(int color);
    }

    /**
     * Held weakly, so the caller must keep its own reference or callbacks stop.
     */
    private WeakReference<ColorPickerListener> mListenerReference;

    private Paint mPaint;
    private Bitmap mValBackgroundCache;
    private Bitmap mHueBackgroundCache;
    /**
     * -1 means no drag, 1 a hue-strip drag and 2 a panel drag; getTouchMode sets it on
     * ACTION_DOWN.
     */
    private int mTouchMode = -1;
    /**
     * Hue is in degrees from 0 to 360, saturation and value from 0 to 1; init replaces these with
     * white's values: hue 0, sat 0, val 1.
     */
    private float mHue = 360, mSat, mVal;
    /**
     * Hue the panel bitmap was built for; -1 matches no real hue, so the first draw builds it.
     */
    private float mLastHue = -1;
    private final RectF mValBackgroundRect = new RectF();
    private final RectF mHueBackgroundRect = new RectF();
    private final PointF mValButtonPoint = new PointF();
    private final PointF mHueButtonPoint = new PointF();
    private int mPointRadius;
    private int mPanelSpace;
    private int mHueWidth;
    private int mPointColor;


    public ColorPickerView(Context context) {
        super(context);
        init(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        // With a radius of 18 px, the panel space is 36 px per side and the strip is nominally 9
        // px wide.
        mPointRadius = SystemUtil.dip2px(context, 6);
        mPanelSpace = mPointRadius * 2;
        mHueWidth = mPointRadius / 2;
        mPointColor = 0xFFFFFFFF;
        setColor(0xFFFFFFFF);
    }


    public ColorPickerListener getListener() {
        return mListenerReference == null ? null : mListenerReference.get();
    }

    public void setListener(ColorPickerListener listener) {
        mListenerReference = new WeakReference<>(listener);
    }


    /**
     * Alpha is ignored; getColor always returns alpha 255.
     */
    public void setColor(int color) {
        int r = Color.red(color);
        int b = Color.blue(color);
        int g = Color.green(color);
        float[] outHsv = new float[3];
        Color.RGBToHSV(r, g, b, outHsv);
        mHue = outHsv[0];
        mSat = outHsv[1];
        mVal = outHsv[2];

        // Before layout the rects are empty, so only the HSV values are stored and onSizeChanged
        // positions the thumbs later.
        if (updateButtonPoint()) {
            invalidate();
        }
    }

    public int getColor() {
        return Color.HSVToColor(255, new float[]{mHue, mSat, mVal});
    }


    @Override
    protected void onDetachedFromWindow() {
        releaseBackgroundCaches();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 1) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = getTouchMode(event.getX(), event.getY());
                // Declining a touch outside both areas lets it reach the parent, and the rest of
                // that gesture is not delivered here.
                return (mTouchMode >= 1);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Redrawing removes the halo that is drawn only while the hue strip is dragged.
                mTouchMode = -1;
                invalidate();
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == 1) {
                    // The hue thumb moves only vertically, clamped to the strip; x stays at the
                    // centre that updateButtonPoint set.
                    mHueButtonPoint.y = Math.max(mHueBackgroundRect.top,
                            Math.min(mHueBackgroundRect.bottom, event.getY()));

                    // The top is 360 and the bottom 0: on a 200 px strip, 50 px below the top
                    // gives 360 - 50*360/200 = 270.
                    mHue = 360 - (mHueButtonPoint.y - mHueBackgroundRect.top) *
                            360 / mHueBackgroundRect.height();
                } else if (mTouchMode == 2) {
                    mValButtonPoint.x = Math.max(mValBackgroundRect.left,
                            Math.min(mValBackgroundRect.right, event.getX()));
                    mValButtonPoint.y = Math.max(mValBackgroundRect.top,
                            Math.min(mValBackgroundRect.bottom, event.getY()));

                    // Saturation rises left to right and value falls top to bottom: in a 400x200
                    // panel, 100 px right and 50 px down gives sat 0.25 and val 0.75.
                    mSat = 1 / mValBackgroundRect.width() *
                            (mValButtonPoint.x - mValBackgroundRect.left);
                    mVal = 1 - (1 / mValBackgroundRect.height() *
                            (mValButtonPoint.y - mValBackgroundRect.top));
                }
                ColorPickerListener listener = getListener();
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                return false;
        }

        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing when either rect is empty.
        if (mValBackgroundRect.isEmpty() || mHueBackgroundRect.isEmpty()) {
            return;
        }

        // Only the panel depends on hue, so it is rebuilt only when mHue differs from mLastHue;
        // the strip is built once per cache.
        initValBackground(mHue);
        if (mValBackgroundCache != null) {
            canvas.drawBitmap(mValBackgroundCache, null, mValBackgroundRect, null);
        }

        initHueBackground();
        if (mHueBackgroundCache != null) {
            canvas.drawBitmap(mHueBackgroundCache, null, mHueBackgroundRect, null);
        }

        Paint paint = getPaint();
        paint.setShader(null);
        paint.setColor(mPointColor);
        // Both thumbs get a shadow in a slightly darker tint, with blur of half the thumb radius.
        paint.setShadowLayer(((float) mPointRadius/2), 0, 0, getDarkerColor(mPointColor));

        canvas.drawCircle(mHueButtonPoint.x, mHueButtonPoint.y, mPointRadius, paint);
        canvas.drawCircle(mValButtonPoint.x, mValButtonPoint.y, mPointRadius, paint);

        // The paint is shared across draws, so the shadow is cleared before the halo and before
        // the next frame.
        paint.setShadowLayer(0,0,0,0);
        if (mTouchMode == 1) {
            paint.setShader(null);
            // Keeps the RGB of mPointColor with alpha 0x50, giving a translucent circle of twice
            // the thumb radius.
            paint.setColor(0x50000000 | (mPointColor & 0xFFFFFF));
            canvas.drawCircle(mHueButtonPoint.x, mHueButtonPoint.y,
                    mPointRadius * 2, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With no own padding, a radius of 18 and w 600, the effective padding is 36: the panel
        // spans x 36..474, five radii short, and the strip spans x 524..532 because mHueWidth/2
        // truncates 9 to 4.
        mValBackgroundRect.set(getPaddingLeft(), getPaddingTop(),
                w - getPaddingRight() - mPointRadius * 5, h - getPaddingBottom());
        mHueBackgroundRect.set(w - getPaddingRight() - mPointRadius * 2 - mHueWidth/2,
                getPaddingTop(),
                w - getPaddingRight() - mPointRadius * 2 + mHueWidth/2, h - getPaddingBottom());
        // The caches match the old size, so they are freed and rebuilt in the next onDraw.
        releaseBackgroundCaches();

        updateButtonPoint();
    }

    private void releaseBackgroundCaches() {
        if (mHueBackgroundCache != null && !mHueBackgroundCache.isRecycled()) {
            mHueBackgroundCache.recycle();
        }
        mHueBackgroundCache = null;
        if (mValBackgroundCache != null && !mValBackgroundCache.isRecycled()) {
            mValBackgroundCache.recycle();
        }
        mValBackgroundCache = null;
    }

    /**
     * Inverse of the touch mapping: sat 0.25 and val 0.75 in a 400x200 panel at (36, 36) put the
     * thumb at (136, 86). While either rect is empty it returns false and leaves the points alone.
     */
    private boolean updateButtonPoint() {
        if (mValBackgroundRect.isEmpty() || mHueBackgroundRect.isEmpty()) {
            return false;
        }

        mValButtonPoint.set(mSat * mValBackgroundRect.width() + mValBackgroundRect.left,
                (1 - mVal) * mValBackgroundRect.height() + mValBackgroundRect.top);
        mHueButtonPoint.set(mHueBackgroundRect.centerX(), mHueBackgroundRect.height() -
                mHue * mHueBackgroundRect.height() / 360 + mHueBackgroundRect.top);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without an exact height, the height is 0.32 of the content width plus vertical
            // padding: width 600 and 36 px per side gives 0.32*528 + 72 = 240.96, truncated to
            // 240.
            heightSize = (int) (0.32 * (widthSize - getPaddingLeft() - getPaddingRight()) +
                    getPaddingTop() + getPaddingBottom());
        }

        setMeasuredDimension(widthSize, heightSize);
    }


    private void initValBackground(float hue) {
        if (mValBackgroundCache != null && hue == mLastHue) {
            return;
        }

        mLastHue = hue;

        if (mValBackgroundCache != null && !mValBackgroundCache.isRecycled()) {
            mValBackgroundCache.recycle();
        }
        mValBackgroundCache = Bitmap.createBitmap((int) mValBackgroundRect.width(),
                (int) mValBackgroundRect.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mValBackgroundCache);
        int fadeOutColor = Color.HSVToColor(new float[] {hue, 1, 1});
        // A top-to-bottom white-to-black gradient multiplied by a left-to-right white-to-pure-hue
        // gradient gives white top-left, full hue top-right and black along the bottom.
        Shader fadeOut = new ComposeShader(new LinearGradient(0, 0, 0,
                mValBackgroundRect.height(), 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP),
                new LinearGradient(0, 0, mValBackgroundRect.width(), 0, 0xFFFFFFFF,
                        fadeOutColor, Shader.TileMode.CLAMP), PorterDuff.Mode.MULTIPLY);

        Paint paint = new Paint();
        paint.setShader(fadeOut);

        RectF rect = new RectF(0, 0, mValBackgroundRect.width(), mValBackgroundRect.height());
        canvas.drawRoundRect(rect, mPointRadius * 0.6f, mPointRadius * 0.6f, paint);
    }

    private void initHueBackground() {
        // Built once per size and freed on detach.
        if (mHueBackgroundCache != null) {
            return;
        }

        mHueBackgroundCache = Bitmap.createBitmap((int) mHueBackgroundRect.width(),
                (int) mHueBackgroundRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mHueBackgroundCache);

        // One color per pixel row, with hue falling from 360 by 360/length: on a 200 px strip the
        // step is 1.8, so row 100 has hue 180, matching the touch mapping.
        int length = (int)(mHueBackgroundRect.height() + 0.5f);
        int[] hue = new int[length];
        float h = 360;
        for (int i = 0; i < hue.length; ++i) {
            hue[i] = Color.HSVToColor(new float[] {h, 1, 1});
            h -= 360f / hue.length;
        }

        Paint paint = new Paint();
        paint.setStrokeWidth(0);
        for (int i = 0; i < hue.length; ++i) {
            paint.setColor(hue[i]);
            canvas.drawLine(0, i, mHueBackgroundRect.height(), i, paint);
        }
    }


    private int getTouchMode(float x, float y) {

        float offset = mPointRadius * 2;
        // Each area is widened by two radii on every side so edge thumbs can be grabbed. The strip
        // is tested first, so where the widened areas overlap, it wins.
        if (x > mHueBackgroundRect.left-offset && x < mHueBackgroundRect.right+offset
                && y > mHueBackgroundRect.top-offset && y < mHueBackgroundRect.bottom+offset) {
            return 1;
        } else if (x > mValBackgroundRect.left-offset && x < mValBackgroundRect.right+offset
                && y > mValBackgroundRect.top-offset && y < mValBackgroundRect.bottom+offset) {
            return 2;
        }

        return -1;
    }

    /**
     * 获取偏暗的颜色
     *
     * @param color 色值
     */
    private int getDarkerColor(int color) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // For white, sat 0 and val 1 become 0.1 and 0.9, with hue unchanged.
        hsv[1] = hsv[1] + 0.1f;
        hsv[2] = hsv[2] - 0.1f;
        return Color.HSVToColor(hsv);
    }

    private Paint getPaint() {
        // Created once and shared by every onDraw, which resets the shader and shadow it changes.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
        }
        return mPaint;
    }

    @Override
    public int getPaddingLeft() {
        // The extra mPanelSpace is seen by every caller, including onSizeChanged and onMeasure.
        return super.getPaddingLeft() + mPanelSpace;
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop() + mPanelSpace;
    }

    @Override
    public int getPaddingRight() {
        return super.getPaddingRight() + mPanelSpace;
    }

    @Override
    public int getPaddingBottom() {
        return super.getPaddingBottom() + mPanelSpace;
    }
}
