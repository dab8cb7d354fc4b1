/*
 * Lays out children like a LinearLayout on a filled panel with rounded top corners and a soft
 * shadow in its top padding. init reads the radius, background color and full-height flag from XML
 * and sets up a shadowed fill paint. onSizeChanged builds the rounded-top path, and dispatchDraw
 * fills that path and then clips the children to it. Until the first size change the path is
 * empty, so nothing is filled or clipped.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.xinyu.R;

public class BottomContainerLayout extends LinearLayout {

    public final Path clipPath = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int cornerRadius = 0;
    /**
     * When true, onMeasure turns whatever height the parent offers into an exact size, so the
     * panel takes the full height instead of wrapping its content.
     */
    public boolean matchParentHeight = false;

    public BottomContainerLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public BottomContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化，阴影通过对Paint设置ShadowLayer实现
     */
    public final void init(Context context, @Nullable AttributeSet attrs) {
        // Shadow layers on shapes are drawn with hardware acceleration only from API 28, so older
        // versions render this view in a software layer.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Resources resources = context.getResources();
        int backgroundColor = resources.getColor(R.color.colorPrimary);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomContainerLayout);
            // 获取xml中自定义属性
            matchParentHeight = typedArray.getBoolean(R.styleable.BottomContainerLayout_bottom_match_parent_height, matchParentHeight);
            cornerRadius = typedArray.getDimensionPixelSize(R.styleable.BottomContainerLayout_bottom_radius, cornerRadius);
            backgroundColor = typedArray.getColor(R.styleable.BottomContainerLayout_bottom_background_color, backgroundColor);
            typedArray.recycle();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        // The blur radius equals the top padding, which is read once here. The path starts at
        // paddingTop, so the shadow spreads into that band. Padding changed later does not resize
        // the shadow.
        paint.setShadowLayer(getPaddingTop(), 0f, 0f, 0x28000000);
        // As a clickable view, the panel consumes taps on its own area that its children do not
        // handle.
        setClickable(true);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (!clipPath.isEmpty()) {
            // 绘制阴影
            canvas.drawPath(clipPath, paint);
            // 裁剪内容区域，仅展示clip区域内内容
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeightSpec = heightMeasureSpec;
        if (matchParentHeight) {
            measureHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec,measureHeightSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            // The radius is capped at half the shorter side: w 1080, h 600 and cornerRadius 400
            // give min(300, 400) = 300. The radii array rounds only the top-left and top-right
            // corners, and the path is rebuilt only when the size actually changes.
            float radius = Math.max(0, Math.min(Math.min(w, h) / 2f, cornerRadius));
            clipPath.reset();
            clipPath.addRoundRect(new RectF(0, getPaddingTop(), w, h), new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, Path.Direction.CW);
        }
    }
}
