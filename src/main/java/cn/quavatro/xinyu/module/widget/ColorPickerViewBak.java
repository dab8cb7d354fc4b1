/*
 * Renders a hue/saturation/brightness picker: a gradient panel for saturation and brightness plus
 * a narrow hue bar near the right side, each marked by a shadowed circle. The three HSV fields are
 * the single source of the color. Touch input and setColor write them, the pointer methods turn
 * them into circle positions, and getColor converts them to ARGB. Layout in onSizeChanged must
 * come first, because pointers stay unplaced while the rects are empty. Gradient bitmaps are built
 * on first draw, cached, and recycled when the view is detached.
 */
package cn.quavatro.xinyu.module.widget;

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
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import app.display.DisplayUtils;

public class ColorPickerViewBak extends View {

    /**
     * Called with the opaque color after each touch update, including the final one when the
     * finger lifts or the gesture is cancelled.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * A weak reference only: the listener must be strongly held elsewhere, or callbacks silently
     * stop.
     */
    public WeakReference<OnColorChangedListener> listenerRef;
    public Paint paint;

    public int indicatorRadius;
    public int paddingExtra;
    public int hueBarWidth;
    public int indicatorColor;

    /**
     * svBitmap is tied to lastHue and replaced when the hue changes; hueBitmap stays until detach,
     * and onDraw scales both into their rects.
     */
    public Bitmap svBitmap;
    public Bitmap hueBitmap;

    public int touchTarget = -1; // -1 none, 1 hue bar, 2 saturation/brightness panel
    /**
     * hue runs from 0 to 360 degrees and the other two from 0 to 1. init immediately replaces the
     * 360 default through setColor.
     */
    public float hue = 360f, saturation, brightness;
    /**
     * A value no real hue takes, so the first panel build cannot be skipped.
     */
    public float lastHue = -1f;

    public final RectF svRect = new RectF();
    public final RectF hueRect = new RectF();
    public final PointF svPoint = new PointF();
    public final PointF huePoint = new PointF();

    public ColorPickerViewBak(Context context) {
        super(context);
        init(context, null);
    }

    public ColorPickerViewBak(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorPickerViewBak(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Creates the indicator paint on first use; its shader, color and shadow are set again in
     * every onDraw.
     */
    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }

    /**
     * Shifts saturation up and value down by 0.1 each without clamping here; value 0.05 would
     * become -0.05 before HSVToColor.
     */
    public final int deepenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Each rect is enlarged by two indicator radii on every side for easier grabbing. Because the
     * bar is checked before the panel, touches in the strip where both enlarged areas overlap
     * select the bar.
     */
    public final int hitTest(float x, float y) {
        float gap = indicatorRadius * 2;
        if (x > hueRect.left - gap && x < hueRect.right + gap && y > hueRect.top - gap && y < hueRect.bottom + gap) {
            return 1;
        }
        if (x > svRect.left - gap && x < svRect.right + gap && y > svRect.top - gap && y < svRect.bottom + gap) {
            return 2;
        }
        return -1;
    }

    /**
     * Every dimension comes from 6 dp: the indicator radius, twice that as extra padding, and half
     * of it (rounded down) as the bar width. White gives hue 0, saturation 0 and brightness 1. The
     * pointer update returns false here because nothing has been laid out yet.
     */
    public final void init(Context context, @Nullable AttributeSet attrs) {
        int outside = DisplayUtils.dpToPx(6.0f);
        indicatorRadius = outside;
        paddingExtra = outside * 2;
        hueBarWidth = outside / 2;
        indicatorColor = Color.WHITE;

        setColor(Color.WHITE);

        // Before API 28, shadow layers on shapes need software rendering, so the view switches to
        // a software layer there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public final void createHueBitmap() {
        if (hueBitmap != null) return;

        // One hue per pixel row, from 360 at the top down by 360/height each row; a 100 px bar
        // uses 3.6 degree steps and ends at 3.6.
        int width = (int) hueRect.width();
        int height = (int) (hueRect.height() + 0.5f);
        hueBitmap = Bitmap.createBitmap(width, (int) hueRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(hueBitmap);

        int[] hueArray = new int[height];
        float hue = 360f;
        float step = 360f / height;
        for (int i = 0; i < height; i++) {
            hueArray[i] = Color.HSVToColor(new float[]{hue, 1f, 1f});
            hue -= step;
        }

        Paint linePaint = new Paint();
        // Stroke width 0 is a one-pixel hairline, so each drawLine fills exactly one row with its
        // hue.
        linePaint.setStrokeWidth(0);
        for (int i = 0; i < hueArray.length; i++) {
            linePaint.setColor(hueArray[i]);
            canvas.drawLine(0, i, hueRect.height(), i, linePaint);
        }
    }

    /**
     * Skips rebuilding while the hue is unchanged and a bitmap exists, so only hue changes pay for
     * a new panel image.
     */
    public final void createSvBitmap(float hue) {
        if (svBitmap != null && hue == lastHue) return;

        lastHue = hue;
        if (svBitmap != null && !svBitmap.isRecycled()) {
            svBitmap.recycle();
        }

        int width = (int) svRect.width();
        int height = (int) svRect.height();
        svBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(svBitmap);
        int hueColor = Color.HSVToColor(new float[]{hue, 1f, 1f});

        // Multiplying a top-to-bottom white-to-black shade by a left-to-right white-to-hue tint
        // gives white at top-left, the full hue at top-right and black at the bottom.
        LinearGradient shade = new LinearGradient(0, 0, 0, svRect.height(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        LinearGradient tint = new LinearGradient(0, 0, svRect.width(), 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        ComposeShader shader = new ComposeShader(shade, tint, PorterDuff.Mode.MULTIPLY);

        Paint fillPaint = new Paint();
        fillPaint.setShader(shader);

        canvas.drawRoundRect(new RectF(0, 0, svRect.width(), svRect.height()), indicatorRadius * 0.6f, indicatorRadius * 0.6f, fillPaint);
    }

    /**
     * The touch is clamped into the active rect first. For the bar, hue = 360 - (y - top) * 360 /
     * height: top 20, height 300 and y 170 give 360 - 180 = 180. For the panel, saturation = (x -
     * left) / width and brightness = 1 - (y - top) / height. The listener is notified even when no
     * target is active.
     */
    public final void updateFromTouch(MotionEvent event) {
        if (touchTarget == 1) {
            huePoint.y = Math.max(hueRect.top, Math.min(hueRect.bottom, event.getY()));
            hue = 360f - ((huePoint.y - hueRect.top) * 360f / hueRect.height());
        } else if (touchTarget == 2) {
            svPoint.x = Math.max(svRect.left, Math.min(svRect.right, event.getX()));
            svPoint.y = Math.max(svRect.top, Math.min(svRect.bottom, event.getY()));
            saturation = (1f / svRect.width()) * (svPoint.x - svRect.left);
            brightness = 1f - (1f / svRect.height()) * (svPoint.y - svRect.top);
        }

        OnColorChangedListener listener = getListener();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        invalidate();
    }

    /**
     * Maps HSV back to positions: saturation across the panel, 1 - brightness down it, and hue on
     * the bar's center line from 0 at the bottom to 360 at the top. Returns false and changes
     * nothing until both rects have size.
     */
    public final boolean updatePointersFromHsv() {
        if (svRect.isEmpty() || hueRect.isEmpty()) return false;
        svPoint.set(
                svRect.left + (saturation * svRect.width()),
                svRect.top + ((1f - brightness) * svRect.height())
        );
        huePoint.set(
                hueRect.centerX(),
                hueRect.top + hueRect.height() - ((hue * hueRect.height()) / 360)
        );
        return true;
    }

    /**
     * Always fully opaque, since alpha is passed as 255.
     */
    public int getColor() {
        return Color.HSVToColor(255, new float[]{hue, saturation, brightness});
    }

    public OnColorChangedListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * The padding getters each add paddingExtra, so every layout and hit-test computation keeps
     * space for the indicator circles and the halo that reach past the rects.
     */
    @Override
    public int getPaddingBottom() {
        return super.getPaddingBottom() + paddingExtra;
    }

    @Override
    public int getPaddingLeft() {
        return super.getPaddingLeft() + paddingExtra;
    }

    @Override
    public int getPaddingRight() {
        return super.getPaddingRight() + paddingExtra;
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop() + paddingExtra;
    }

    /**
     * Recycles both bitmaps and clears the fields, so a later draw after reattaching builds new
     * ones rather than touching freed pixels.
     */
    @Override
    public void onDetachedFromWindow() {
        if (hueBitmap != null && !hueBitmap.isRecycled()) {
            hueBitmap.recycle();
        }
        hueBitmap = null;
        if (svBitmap != null && !svBitmap.isRecycled()) {
            svBitmap.recycle();
        }
        svBitmap = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until both rects are non-empty, that is, before the first size change.
        if (svRect.isEmpty() || hueRect.isEmpty()) return;

        createSvBitmap(hue);
        if (svBitmap != null) {
            canvas.drawBitmap(svBitmap, null, svRect, null);
        }
        createHueBitmap();
        if (hueBitmap != null) {
            canvas.drawBitmap(hueBitmap, null, hueRect, null);
        }

        Paint paint = getPaint();
        paint.setShader(null);
        paint.setColor(indicatorColor);
        // A soft grey shadow is applied only to the two indicator circles and removed again right
        // after them.
        paint.setShadowLayer(indicatorRadius / 2f, 0, 0, 0xFF888888);
        canvas.drawCircle(huePoint.x, huePoint.y, indicatorRadius, paint);
        canvas.drawCircle(svPoint.x, svPoint.y, indicatorRadius, paint);
        paint.setShadowLayer(0f, 0, 0, 0);

        if (touchTarget == 1) {
            paint.setShader(null);
            // The indicator's RGB with alpha 0x50 gives a faint double-radius halo shown only
            // while the hue bar is held.
            int color = 0x50000000 | (indicatorColor & 0x00ffffff);
            paint.setColor(color);
            canvas.drawCircle(huePoint.x, huePoint.y, indicatorRadius * 2, paint);
        }
    }

    /**
     * Offered width is used as is. A non-exact height becomes 0.32 of the inner width plus top and
     * bottom padding. With 40 px extra padding per side and a 1000 px width: (1000 - 80) * 0.32 +
     * 80 = 374 px.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = mode == MeasureSpec.EXACTLY ?
                MeasureSpec.getSize(heightMeasureSpec) :
                (int) ((width - getPaddingLeft() - getPaddingRight()) * 0.32d + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The panel ends five indicator radii before the right padding. The bar is centered two
        // radii inside it, leaving a gap wide enough for both circles.
        svRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - indicatorRadius * 5, h - getPaddingBottom());
        hueRect.set(
                w - getPaddingRight() - indicatorRadius * 2 - hueBarWidth / 2,
                getPaddingTop(),
                w - getPaddingRight() - indicatorRadius * 2 + hueBarWidth / 2,
                h - getPaddingBottom()
        );
        // Only the rects and the pointer positions are recomputed here; already built bitmaps are
        // kept and drawn scaled into the new rects.
        updatePointersFromHsv();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer gestures are handled. DOWN returns true only on a hit, so misses get
        // no further events. MOVE updates and keeps the gesture. UP and CANCEL apply the final
        // position, notify, and reset the target, which hides the halo at the next draw.
        if (event.getPointerCount() != 1) return false;
        boolean move = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchTarget = hitTest(event.getX(), event.getY());
                move = touchTarget >= 1;
                break;
            case MotionEvent.ACTION_MOVE:
                move = true;
                updateFromTouch(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                updateFromTouch(event);
                touchTarget = -1;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            default:
                move = true;
                break;
        }
        return move;
    }

    public void setColor(int color) {
        // Red, blue and green are stored in that order, and the indices passed below restore red,
        // green, blue. Pointers are placed and a redraw is requested only once the view has been
        // laid out.
        int[] cs = new int[]{Color.red(color), Color.blue(color), Color.green(color)};
        float[] hsv = new float[3];
        Color.RGBToHSV(cs[0], cs[2], cs[1], hsv);
        hue = hsv[0];
        saturation = hsv[1];
        brightness = hsv[2];
        if (updatePointersFromHsv()) {
            invalidate();
        }
    }

    public void setListener(OnColorChangedListener listener) {
        // A new weak reference replaces the old one; a null listener simply disables callbacks.
        this.listenerRef = new WeakReference<>(listener);
    }
}
