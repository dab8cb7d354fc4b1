/*
 * Draws a color swatch: a filled round rectangle or circle in the current color, a checkerboard
 * when the color is Color.TRANSPARENT, or a plus sign when showIcon is set. Construction fills in
 * defaults and optional XML attributes, then derives borderColor. Each setter that changes color
 * or backgroundColor recomputes borderColor before invalidate, so the next onDraw outlines
 * near-invisible swatches in gray. onDraw picks one of three draw methods, which share one Paint
 * and one RectF and reset both before use. onMeasure falls back to defaultSize and makes the
 * height match the width unless the height is exact.
 */
package cn.quavatro.xinyu.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.quavatro.xinyu.R;

import app.geometry.DensityUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.display.DisplayUtils;

public class ColorView extends View {

    /**
     * Source-retention marker with no members, placed on setStatus's status parameter; it is
     * dropped at compile time and does not restrict which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorMarker {
    }

    /**
     * shape is only ever compared with SHAPE_ROUND_RECT, so this value and any other
     * non-round-rect value draw with corner radii of half the width and height, giving a circle on
     * a square view.
     */
    public static final int SHAPE_CIRCLE = 0x0001;
    public static final int SHAPE_ROUND_RECT = 0x0002;

    /**
     * Shared by all three draw methods; each of them calls bounds.set before drawing, so geometry
     * from an earlier pass never carries over.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public int lineWidth;
    /**
     * Derived by updateBorderColor from color and backgroundColor, not set directly.
     */
    public int borderColor;
    /**
     * Used by onMeasure whenever the width spec is not EXACTLY.
     */
    public int defaultSize;
    public float radius;
    public int color;
    public int backgroundColor;

    public int shape = SHAPE_ROUND_RECT;
    /**
     * Set by setColor(int,int) when the shown color equals the selected color; switches the draw
     * methods to the ring-plus-inner-body layout.
     */
    public boolean selected = false;
    /**
     * Checked first in onDraw, so the plus icon wins over any color, including transparent.
     */
    public boolean showIcon = false;

    public ColorView(Context context) {
        super(context);
        initAttributes(context,null);
    }

    public ColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public ColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context,attrs);
    }

    /**
     * Code defaults are applied first and then used as fallbacks for each styled attribute, so an
     * attribute missing from XML keeps its code default.
     */
    public final void initAttributes(Context context,@Nullable AttributeSet attrs){
        defaultSize = DisplayUtils.dpToPx(20.0F);
        lineWidth = DisplayUtils.dpToPx(1.2F);
        radius = DisplayUtils.dpToPx(3.6F);
        color = Color.BLACK;
        backgroundColor = Color.WHITE;
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorView);
            // 按 R.styleable.ColorView 中的属性下标读取
            lineWidth = typedArray.getDimensionPixelSize(R.styleable.ColorView_colorview_line_width,lineWidth);
            radius = typedArray.getDimensionPixelSize(R.styleable.ColorView_colorview_radius,(int)radius);
            color = typedArray.getColor(R.styleable.ColorView_colorview_color,color);
            backgroundColor = typedArray.getColor(R.styleable.ColorView_colorview_background,backgroundColor);
            shape = typedArray.getInt(R.styleable.ColorView_colorview_shape,shape);
            // The TypedArray must not be read after recycle, so every attribute is fetched above.
            typedArray.recycle();
        }

        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineWidth);
        // Must run after color and backgroundColor hold their final values, since borderColor is
        // derived from both.
        updateBorderColor();

    }

    /*
    * 简单求色距来判断，采用欧氏空间色差算法
    * 方程式：D = sqrt(((r1-r2)/256)²+((g1-g2)/256)²+((b1-b2)/256)²)
    * D < 0.2 视为相似
    * */
    public static boolean isSimilar(int color1, int color2) {
        // Alpha is ignored; only RGB is compared. Example: white against 0xF0F0F0 gives 15/256 ≈
        // 0.0586 per channel, sqrt(3 × 0.00343) ≈ 0.10 < 0.2, so they are similar; black against
        // white gives about 1.73, not similar.
        float rfraction = (Color.red(color1) - Color.red(color2)) / 256F;
        float gfraction = (Color.green(color1) - Color.green(color2)) / 256F;
        float bfraction = (Color.blue(color1) - Color.blue(color2)) / 256F;
        return Math.sqrt(
                rfraction * rfraction + gfraction * gfraction + bfraction * bfraction
        ) < 0.2;
    }
   
    public final void updateBorderColor(){
        // With the defaults (black on white) the border is black; a white swatch on a white
        // background gets a gray border so its outline still shows.
        this.borderColor = isSimilar(color,backgroundColor) ? Color.GRAY : color;
    }

    /**
     * stroke is half of lineWidth, and a stroke is centered on the path, so insetting by stroke
     * keeps the full outline inside the padded area; the corner radius shrinks by stroke/2 to
     * follow the inset.
     */
    public final void drawPlusIcon(Canvas canvas,float stroke,int width,int height){
        paint.setColor(0x76888888);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        bounds.set(
                getPaddingLeft() + stroke,
                getPaddingTop() + stroke,
                width - getPaddingRight() - stroke,
                height - getPaddingBottom() - stroke
        );
        if(shape == SHAPE_ROUND_RECT){
            canvas.drawRoundRect(bounds,radius - stroke /2,radius - stroke /2,paint);
        }else{
            canvas.drawRoundRect(bounds,bounds.width()/2,bounds.height()/2,paint);
        }

        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        // size is a quarter of the content width, so each arm of the plus spans half of it; e.g. a
        // 40px content width gives size 10 and bars 20px long.
        float size = width - getPaddingRight() - getPaddingLeft();
        size = size * 0.25F;
        // The center is read before bounds is reused for the two bars.
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        // This local shadows the radius field; it serves as both the bar half-thickness (bars are
        // 2 × lineWidth thick) and their corner radius.
        float radius = lineWidth * 1F;
        // 绘制一个横线
        bounds.set(centerX - size,centerY - radius,centerX + size,centerY + radius);
        canvas.drawRoundRect(bounds,radius * 1F,radius * 1F,paint);
        // 绘制一个中线
        bounds.set(centerX - radius,centerY - size,centerX + radius,centerY + size);
        canvas.drawRoundRect(bounds,radius * 1F,radius * 1F,paint);

    }

    /**
     * When selected, draws an outer ring in borderColor and then a body shrunk by a sixth of the
     * ring width on each side, so the body is two thirds of the ring's size. When not selected,
     * the body fills the whole content area. Either way, a thin border is added only when
     * borderColor differs from color.
     */
    public final void drawColorBody(Canvas canvas,float stroke,int width,int height){
        if(selected){
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            bounds.set(
                    getPaddingLeft() + stroke,
                    getPaddingTop() + stroke,
                    width - getPaddingRight() - stroke,
                    height - getPaddingBottom() - stroke
            );
            if(shape == SHAPE_ROUND_RECT){
                canvas.drawRoundRect(bounds,radius - stroke /2,radius - stroke /2,paint);
            }else{
                canvas.drawRoundRect(bounds,bounds.width()/2,bounds.height()/2,paint);
            }

            // 内框
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            bounds.inset(bounds.width()/6,bounds.height()/6);
            if(shape == SHAPE_ROUND_RECT){
                // bounds is already inset here, so a sixth of the inner width is subtracted from
                // the corner radius, clamped at 0 so that a small radius cannot go negative.
                canvas.drawRoundRect(bounds,Math.max(radius - bounds.width()/6,0),Math.max(radius - bounds.height()/6,0),paint);
            }else{
                canvas.drawRoundRect(bounds,bounds.width()/2,bounds.height()/2,paint);
            }

            // 内边框，需要考虑跟内面相同，如果跟内部相同，就不再绘制边框
            if(color != borderColor){
                paint.setColor(borderColor);
                // The inner border is half as thick as the outer ring, and the stroke/2 inset
                // below keeps it inside the filled edge.
                paint.setStrokeWidth(stroke);
                paint.setStyle(Paint.Style.STROKE);

                bounds.inset(stroke/2,stroke/2);
                if(shape == SHAPE_ROUND_RECT){
                    canvas.drawRoundRect(bounds,Math.max(radius - bounds.width()/6,0),Math.max(radius - bounds.height()/6,0),paint);
                }else{
                    canvas.drawRoundRect(bounds,bounds.width()/2,bounds.height()/2,paint);
                }
            }

        }else{
            // Not selected: the body fills the full content rectangle with the unmodified radius.
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            bounds.set(
                    getPaddingLeft(),
                    getPaddingTop(),
                    width - getPaddingRight(),
                    height - getPaddingBottom()
            );
            if(shape == SHAPE_ROUND_RECT){
                canvas.drawRoundRect(bounds,radius,radius,paint);
            }else{
                canvas.drawRoundRect(bounds,bounds.width()/2,bounds.height()/2,paint);
            }

            // 内边框，需要考虑跟内面相同，如果跟内部相同，就不再绘制边框
            if(color != borderColor){
                paint.setColor(borderColor);
                paint.setStrokeWidth(stroke);
                paint.setStyle(Paint.Style.STROKE);
                bounds.inset(stroke/2,stroke/2);
                if(shape == SHAPE_ROUND_RECT){
                    canvas.drawRoundRect(bounds,radius,radius,paint);
                }else{
                    canvas.drawRoundRect(bounds,bounds.width()/2,bounds.height()/2,paint);
                }
            }
        }
    }

    /**
     * The squares are laid out on a grid whose pitch is two ninths of the shorter content side.
     * Each grid cell adds two points, one at (block, block) and one at (3·block, 3·block) from the
     * cell corner, and each point is drawn with stroke width multiple, so the two squares sit
     * diagonally. Example: 90px content gives multiple 10 and pitch 20; horCount = (int)((9 + 0.5)
     * / 2) + 1 = 5, so 25 cells and 100 floats. The last column overruns the content and is cut by
     * the clip.
     */
    public final void drawCheckerboard(Canvas canvas,float stroke,int width,int height){

        int bodyWidth = width - getPaddingLeft() - getPaddingRight();
        int bodyHeight = height - getPaddingTop() - getPaddingBottom();
        int range = Math.min(bodyWidth,bodyHeight);

        float multiple = (range / 9F);
        float block = multiple / 2F;
        float startSize = multiple * 2;

        int horCount = (int)((bodyWidth / multiple + 0.5)/ 2) + 1;
        int vercCount = (int)((bodyHeight / multiple + 0.5F) / 2) + 1;

        float[] checkers = new float[horCount * vercCount * 4];
        int m = 0;
        for(int v = 0;v < vercCount;v++){
            for(int n = 0;n < horCount;n++){
                checkers[m] = n * startSize + block;
                checkers[m+1] = v * startSize + block;
                checkers[m+2] =  n * startSize + block * 3;
                checkers[m+3] = v * startSize + block * 3;
                m += 4;
            }
        }

        if(selected){
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            bounds.set(
                    getPaddingLeft() + stroke,
                    getPaddingTop() + stroke,
                    width - getPaddingRight() - stroke,
                    height - getPaddingBottom() - stroke
            );
            if(shape == SHAPE_ROUND_RECT){
                canvas.drawRoundRect(bounds,radius - stroke /2,radius - stroke /2,paint);
            }else{
                canvas.drawRoundRect(bounds,bounds.width()/2,bounds.height()/2,paint);
            }

            // 内框
            paint.setStrokeWidth(startSize / 2);
            paint.setColor(Color.GRAY);
            bounds.inset(bounds.width()/6,bounds.height()/6);

            Path path;
            if(shape == SHAPE_ROUND_RECT) {
                // Shadows the field with the inner corner radius, reduced by a sixth of the
                // already inset width and clamped at 0, matching drawColorBody's inner body.
                float radius = Math.max(this.radius - bounds.width()/6,0);
                float[] radiusArray = {radius, radius, radius, radius};
                path = DensityUtil.createRoundRectPath(bounds.width(),bounds.height(), radiusArray);
                // offset moves the path from its own origin onto the inset rectangle.
                path.offset(bounds.left,bounds.top);
            }else{
                path = new Path();
                path.addCircle(bounds.centerX(), bounds.centerY(),  Math.min(bounds.width()/2F, bounds.height()/2F), Path.Direction.CW);
            }
            // The clip is applied before translate, so it stays in view coordinates; the translate
            // then shifts the checker points, which are computed from the content origin, past the
            // padding.
            canvas.clipPath(path);
            canvas.drawColor(0xFFFFFFFF);
            canvas.translate(getPaddingLeft(),getPaddingTop());
            canvas.drawPoints(checkers,paint);

        }else{
            bounds.set(
                    getPaddingLeft(),
                    getPaddingTop(),
                    width - getPaddingRight(),
                    height - getPaddingBottom()
            );
            paint.setStrokeWidth(startSize / 2);
            paint.setColor(Color.GRAY);

            Path path;
            if(shape == SHAPE_ROUND_RECT) {
                float[] radiusArray = {radius, radius, radius, radius};
                path = DensityUtil.createRoundRectPath(bounds.width(),bounds.height(), radiusArray);
                path.offset(bounds.left,bounds.top);
            }else{
                path = new Path();
                path.addCircle(bounds.centerX(), bounds.centerY(),  Math.min(bounds.width()/2F, bounds.height()/2F), Path.Direction.CW);
            }
            canvas.clipPath(path);
            canvas.drawColor(0xFFF1F1F1);
            canvas.translate(getPaddingLeft(),getPaddingTop());
            canvas.drawPoints(checkers,paint);
        }

    }

    /**
     * -1 only turns on the icon and leaves color and selected unchanged. 0 sets Color.TRANSPARENT,
     * which onDraw renders as a checkerboard; in that case the swatch counts as selected only if
     * selectedColor is also transparent. Any other value shows the color argument.
     */
    public void setStatus(@ColorMarker int status,int color,int selectedColor) {
        switch (status){
            // 显示添加图示
            case -1:
                showIcon = true;
                invalidate();
                break;
            // 透明色
            case 0:
                showIcon = false;
                setColor(Color.TRANSPARENT,selectedColor);
                break;
            default:
                showIcon = false;
                setColor(color,selectedColor);
                break;
        }
    }
    
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Changes only the color; selected keeps its current value.
     */
    public void setColor(int color) {
        if(color != this.color){
            this.color = color;
            updateBorderColor();
            invalidate();
        }
    }

    public void setColor(int color,int selectedColor) {
        if(color != this.color){
            this.color = color;
            updateBorderColor();
        }

        // selected is recomputed and the view redrawn on every call, even when the color itself
        // did not change.
        this.selected = selectedColor == color ? true : false;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * Overrides View's method without calling super, so the View's own background is left alone;
     * the value only feeds the border similarity check.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Alpha is cleared before comparing, so passing Color.WHITE (0xFFFFFFFF) stores
        // 0x00FFFFFF. That differs from the initial stored value and triggers one update even for
        // the same visible color; isSimilar ignores alpha, so borderColor is unaffected.
        backgroundColor = backgroundColor & 0xFFFFFF;
        if(backgroundColor != this.backgroundColor){
            this.backgroundColor = backgroundColor;
            updateBorderColor();
            invalidate();
        }
    }

    public void setLineWidth(int lineWidth) {
        if(lineWidth != this.lineWidth){
            this.lineWidth = lineWidth;
            paint.setStrokeWidth(lineWidth);
            invalidate();
        }
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setRadius(float radius) {
        // Floats are compared with a small tolerance, so tiny changes do not trigger a redraw.
        if(Math.abs(this.radius - radius) > 0.0001){
            this.radius = radius;
            invalidate();
        }
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Half the line width, used as the inset that keeps centered strokes inside the content
        // area.
        float stroke = lineWidth * 1F / 2;
        if(showIcon){
            drawPlusIcon(canvas,stroke,width,height);
        }else if(color == Color.TRANSPARENT){
            drawCheckerboard(canvas, stroke, width, height);
        }else{
            drawColorBody(canvas,stroke,width,height);
        }
    }

    /**
     * AT_MOST and UNSPECIFIED widths both become defaultSize, and the parent's limit is not
     * applied. A non-exact height copies the width, so wrap_content on both sides gives a square
     * of defaultSize, and an exact 48px width with a wrap height gives 48×48.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY){
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        }else{
            measuredWidth = defaultSize;
        }
        if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY){
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }else{
            measuredHeight = measuredWidth;
        }
        setMeasuredDimension(
                measuredWidth,
                measuredHeight
        );
    }
}
