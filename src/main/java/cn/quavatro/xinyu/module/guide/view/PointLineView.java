/*
 * Draws a filled dot with a thick line running from its centre to the far edge: the line is
 * horizontal when the view is wider than tall and vertical otherwise. The colour comes from the
 * point_line_color attribute and falls back to red. Measuring takes the offered sizes as they are,
 * and nothing is drawn while either side is zero.
 */
package cn.quavatro.xinyu.module.guide.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.quavatro.xinyu.R;

public class PointLineView extends View {

    /**
     * The circle and the line share this one paint, and onDraw switches its style between FILL and
     * STROKE on every pass.
     */
    public final Paint paint;

    /**
     * Every constructor calls this after creating the paint, so the paint must be assigned first.
     * When there are no XML attributes, the colour is red.
     */
    public final void initColor(Context context, @Nullable AttributeSet attrs) {
        final int color;
        if (null != attrs) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PointLineView);
            color = typedArray.getColor(R.styleable.PointLineView_point_line_color, Color.RED);
            typedArray.recycle();
        } else {
            color = Color.RED;
        }
        paint.setColor(color);
    }

    public PointLineView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initColor(context, null);
    }

    public PointLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initColor(context, attrs);
    }

    public PointLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initColor(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Before layout, or for an empty size, drawing is skipped.
        if (width < 1 || height < 1) {
            return;
        }
        // A square view goes to the vertical branch.
        if (width > height) {
            //横向的线
            float radius = height / 2.0f;
            // Example: width 200 and height 20 give radius 10. The dot fills the height at
            // (10,10), and a line with stroke width 8 runs from x 10 to 200 at y 10.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.8f * radius);
            canvas.drawLine(radius, radius, width, radius, paint);
        } else {
            //竖向的线
            float radius = width / 2.0f;
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.8f * radius);
            canvas.drawLine(radius, radius, radius, height, paint);
        }
    }

    /**
     * The measure mode is ignored, so under wrap_content the view takes the whole size its parent
     * offers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
