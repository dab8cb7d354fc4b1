/*
 * Draws an HSV color picker: a saturation/brightness panel on the left and a thin vertical hue bar
 * near the right edge, each with a round indicator. The current color lives in the hue, saturation
 * and brightness fields. setColor and touch drags write them, updatePointersFromHsv and
 * updateFromTouch map them to indicator positions, and getColor reads them back. onSizeChanged
 * must lay out both rects before pointers can be placed. onDraw lazily builds and caches both
 * gradient bitmaps, which are dropped on resize and on detach.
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

public class ColorPickerView extends View {

    /**
     * Receives the picked color as an opaque ARGB int on every touch update, including the last
     * one on release or cancel.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Held weakly, so callbacks stop once nothing else keeps the listener reachable; the caller
     * must keep its own strong reference.
     */
    public WeakReference<OnColorChangedListener> listenerRef;
    public Paint paint;

    public int indicatorRadius;
    public int paddingExtra;
    public int hueBarWidth;
    public int indicatorColor;

    /**
     * Cached gradient images drawn scaled into svRect and hueRect. svBitmap is rebuilt when the
     * hue changes; hueBitmap is rebuilt only after being set to null.
     */
    public Bitmap svBitmap;
    public Bitmap hueBitmap;

    public int touchTarget = -1; // -1 none, 1 hue bar, 2 saturation/brightness panel
    /**
     * hue is in degrees from 0 to 360; saturation and brightness range from 0 to 1. The 360
     * default is overwritten by setColor during init.
     */
    public float hue = 360f, saturation, brightness;
    /**
     * Starts at -1, outside the hue range, so it cannot match the first hue drawn.
     */
    public float lastHue = -1f;

    public final RectF svRect = new RectF();
    public final RectF hueRect = new RectF();
    public final PointF svPoint = new PointF();
    public final PointF huePoint = new PointF();

    public ColorPickerView(Context context) {
        super(context);
        init(context, null);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Lazily creates the indicator paint. onDraw resets its shader, color and shadow on each use,
     * so nothing carries over between frames.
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
     * Adds 0.1 to saturation and subtracts 0.1 from value in HSV space; no clamping is done here,
     * so saturation 0.95 becomes 1.05 before conversion.
     */
    public final int deepenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Tests each rect grown by twice the indicator radius, so a touch slightly outside still grabs
     * it. The hue bar is tested first, so where the grown rects overlap (in the gap between the
     * panel and the bar), the bar wins.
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
     * Derives every size from 6 dp: a 6 dp indicator radius, 12 dp extra padding on each side and
     * a 3 dp hue bar (integer-halved). setColor(Color.WHITE) sets hue 0, saturation 0 and
     * brightness 1. Its pointer update returns false here because the rects are still empty, so
     * placement waits for onSizeChanged.
     */
    public final void init(Context context, @Nullable AttributeSet attrs) {
        int outside = DisplayUtils.dpToPx(6.0f);
        indicatorRadius = outside;
        paddingExtra = outside * 2;
        hueBarWidth = outside / 2;
        indicatorColor = Color.WHITE;

        setColor(Color.WHITE);

        // Shadow layers on shapes are drawn with hardware acceleration only from API 28, so older
        // versions use a software layer for the indicator shadows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public final void createHueBitmap() {
        // Built once per size and reused until detach.
        if (hueBitmap != null) return;

        // Each row gets one hue, starting at 360 at the top and dropping by 360/height per row. A
        // 200 px bar steps 1.8 degrees, so the last row is 1.8.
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
        // A stroke width of 0 draws a one-pixel hairline, so each line colors exactly its own row.
        linePaint.setStrokeWidth(0);
        for (int i = 0; i < hueArray.length; i++) {
            linePaint.setColor(hueArray[i]);
            canvas.drawLine(0, i, hueRect.height(), i, linePaint);
        }
    }

    /**
     * Returns early when a bitmap exists for the same hue, so dragging inside the panel reuses it,
     * while each hue change recreates it.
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

        // A vertical white-to-black shade multiplied by a horizontal white-to-hue tint gives white
        // at top-left, the pure hue at top-right and black along the bottom. This matches
        // saturation rising to the right and brightness falling downward.
        LinearGradient shade = new LinearGradient(0, 0, 0, svRect.height(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        LinearGradient tint = new LinearGradient(0, 0, svRect.width(), 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        ComposeShader shader = new ComposeShader(shade, tint, PorterDuff.Mode.MULTIPLY);

        Paint fillPaint = new Paint();
        fillPaint.setShader(shader);

        canvas.drawRoundRect(new RectF(0, 0, svRect.width(), svRect.height()), indicatorRadius * 0.6f, indicatorRadius * 0.6f, fillPaint);
    }

    /**
     * Clamps the touch into the grabbed rect and converts it. On the bar, hue = 360 - (y - top) *
     * 360 / height: top 36, height 200 and y 86 give 360 - 90 = 270. In the panel, saturation = (x
     * - left) / width and brightness = 1 - (y - top) / height. With no target, only the
     * notification and redraw run.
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
     * Inverse of updateFromTouch. It puts the panel pointer saturation of the way across and 1 -
     * brightness of the way down, and the hue pointer on the bar's center line with 360 at the top
     * and 0 at the bottom. It returns false, moving nothing, while either rect is empty.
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
     * Alpha is fixed at 255, so only opaque colors come out.
     */
    public int getColor() {
        return Color.HSVToColor(255, new float[]{hue, saturation, brightness});
    }

    public OnColorChangedListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * Each padding getter adds paddingExtra (two indicator radii). Measuring, the rect layout and
     * hit testing therefore leave room for the indicators and the double-radius halo drawn beyond
     * the rect edges.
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
     * Frees the bitmap memory when the view leaves the window; onDraw rebuilds the bitmaps if the
     * view is drawn again.
     */
    @Override
    public void onDetachedFromWindow() {
        releaseBitmaps();
        super.onDetachedFromWindow();
    }

    /**
     * Each field is nulled after recycling, so the create methods build fresh bitmaps instead of
     * drawing recycled ones.
     */
    private void releaseBitmaps() {
        if (hueBitmap != null && !hueBitmap.isRecycled()) {
            hueBitmap.recycle();
        }
        hueBitmap = null;
        if (svBitmap != null && !svBitmap.isRecycled()) {
            svBitmap.recycle();
        }
        svBitmap = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skips drawing when either rect is empty.
        if (svRect.isEmpty() || hueRect.isEmpty()) return;

        // The panel is drawn first, then the bar, so the indicators drawn afterwards sit on top of
        // both.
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
        paint.setShadowLayer(indicatorRadius / 2f, 0, 0, 0xFF888888);
        canvas.drawCircle(huePoint.x, huePoint.y, indicatorRadius, paint);
        canvas.drawCircle(svPoint.x, svPoint.y, indicatorRadius, paint);
        // The shadow is cleared right after the two indicators, so the halo below and later frames
        // are drawn without it.
        paint.setShadowLayer(0f, 0, 0, 0);

        if (touchTarget == 1) {
            paint.setShader(null);
            // Keeps the indicator's RGB and replaces its alpha with 0x50, giving a translucent
            // halo of twice the radius while the hue bar is being dragged.
            int color = 0x50000000 | (indicatorColor & 0x00ffffff);
            paint.setColor(color);
            canvas.drawCircle(huePoint.x, huePoint.y, indicatorRadius * 2, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Width is taken as offered. Unless the height is exact, it is the inner width times 0.32
        // plus vertical padding. If dpToPx(6) gave 18 px, paddingExtra is 36, and a 1080 px width
        // with no XML padding gives (1080 - 72) * 0.32 + 72 = 394 px.
        int height = mode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : (int) ((width - getPaddingLeft() - getPaddingRight()) * 0.32d + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The panel runs from the left padding to five indicator radii short of the right padding.
        // The hue bar is centered two radii inside the right padding, leaving room between them
        // for both indicators.
        svRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - indicatorRadius * 5, h - getPaddingBottom());
        hueRect.set(
                w - getPaddingRight() - indicatorRadius * 2 - hueBarWidth / 2,
                getPaddingTop(),
                w - getPaddingRight() - indicatorRadius * 2 + hueBarWidth / 2,
                h - getPaddingBottom()
        );
        // Dropping the cached bitmaps makes onDraw rebuild them at the new size. Pointers are then
        // placed from the current HSV values.
        releaseBitmaps();
        updatePointersFromHsv();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-pointer events are refused. ACTION_DOWN claims the gesture only on a hit, since
        // returning false there stops further events. MOVE updates continuously. UP and CANCEL
        // apply the last position, notify once more and clear the target, which removes the hue
        // halo on the next draw.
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
        // The array holds red, blue and green, and the call below reorders by index back to red,
        // green and blue. Before layout, the values are only stored and are placed by the next
        // onSizeChanged.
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
        // Replaces any earlier listener; passing null makes getListener return null.
        this.listenerRef = new WeakReference<>(listener);
    }
}
