/*
 * A view that fills its padded area with a rounded rectangle painted from a FillSource. The source
 * is either a plain color, a bitmap loaded asynchronously, or another type that FillSource turns
 * into a shader sized to the bounds. setShaderBean stores the source and applyShader configures
 * the single paint. onSizeChanged and onAttachedToWindow reapply it because shaders depend on the
 * current bounds. For bitmaps, the view subscribes itself to an RxJava load, keeps the Disposable
 * so it can cancel an earlier or detached load, and builds the shader in onNext.
 */
package cn.quavatro.xinyu.module.widget;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observer;
import cache.ServiceRegistry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.image.BitmapResult;

import app.attr.FillSource;

import app.display.DisplayUtils;



public class ShaderView extends View implements Observer<Object> {

    /**
     * Corner radius in pixels, 6dp by default.
     */
    public float radius;
    public FillSource shaderBean;
    /**
     * Used for the width whenever the width spec is not exact.
     */
    public int defaultSize;
    public final Paint paint =new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds =new RectF();
    /**
     * Set in onSubscribe and cleared on completion or error.
     */
    public Disposable disposable;

    public ShaderView(Context context) {
        super(context);
        init(context,null);
    }

    public ShaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ShaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs){
        defaultSize= DisplayUtils.dp2px(20.0F);
        radius= DisplayUtils.dp2px(6.0F);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The bitmap callbacks check shaderBean rather than this argument, so a loaded bitmap is
     * applied only while shaderBean is a bitmap source.
     */
    public void applyShader(FillSource fillSourceBean){
        // Nothing is applied while the view is unsized. onSizeChanged reapplies the source
        // once the bounds exist.
        if(bounds.isEmpty()){
            return;
        }
        if(fillSourceBean==null){
            // Clearing both the color and the shader makes onDraw skip drawing.
            paint.setColor(0);
            paint.setShader(null);
        }else if("bitmap".equals(fillSourceBean.getType())&&!TextUtils.isEmpty(fillSourceBean.getParam())){
            // the bitmap is loaded asynchronously and applied in onNext
            if(disposable!=null&&!disposable.isDisposed()) {
                disposable.dispose();
            }
            // The earlier load is disposed first so its bitmap cannot arrive after this one. The
            // early return skips the redraw, which onNext or onError posts later.
            ServiceRegistry.get(BitmapResult.class).load(fillSourceBean.getParam()).subscribe(this);
            return;
        }else if("color".equals(fillSourceBean.getType())){
            paint.setColor(fillSourceBean.getColor(0));
            paint.setShader(null);
        }else{
            paint.setColor(0);
            // Color 0 alongside a shader marks shader mode. onDraw checks for it and swaps in an
            // opaque color only while drawing.
            paint.setShader(fillSourceBean.shader(bounds.width(),bounds.height(),null));
        }
        postInvalidate();
    }

    public float getRadius() {
        return radius;
    }

    public FillSource getShaderBean() {
        return shaderBean;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Color settings stay in the paint, but shaders are rebuilt. This also restarts a bitmap
        // load that was disposed on detach, provided the bounds already exist.
        if(shaderBean!=null&&!"color".equals(shaderBean.getType())){
            applyShader(shaderBean);
        }
    }

    @Override
    public void onComplete() {
        disposable=null;
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels a pending bitmap load so it is not delivered to a detached view.
        if(disposable!=null&&!disposable.isDisposed()){
            disposable.dispose();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(shaderBean!=null&&!bounds.isEmpty()&&(paint.getShader()!=null||paint.getColor()!=0)){
            if(paint.getShader()!=null){
               // The paint's alpha scales the shader, so color 0 would make the fill invisible.
               // White gives full opacity, and resetting to 0 afterwards keeps the shader-mode
               // marker.
               paint.setColor(Color.WHITE);
            }
            canvas.drawRoundRect(bounds,radius,radius,paint);
            if(paint.getShader()!=null){
               paint.setColor(0);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        disposable=null;
        // A failed load clears the fill only while the source is still a bitmap.
        if(shaderBean!=null&&"bitmap".equals(shaderBean.getType())){
            paint.setColor(0);
            paint.setShader(null);
            postInvalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width,height;
        // AT_MOST and UNSPECIFIED widths both fall back to defaultSize and ignore the spec size.
        if(MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.EXACTLY){
            width=MeasureSpec.getSize(widthMeasureSpec);
        }else {
            width=defaultSize;
        }

        if(MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }else{
            // A non-exact height copies the width. Wrap_content on both sides gives a 20dp square,
            // and an exact width of 100 gives 100x100.
            height=width;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onNext(Object item) {
        // Anything other than a Bitmap is ignored. The shader is built for the bounds current at
        // delivery time.
        if(item!=null&&item instanceof Bitmap&&shaderBean!=null&&"bitmap".equals(shaderBean.getType())){
            paint.setColor(0);
            paint.setShader(shaderBean.shader(bounds.width(),bounds.height(),(Bitmap)item));
            postInvalidate();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding insets the fill. The source is reapplied because a shader built for the old size
        // would not fit.
        bounds.set(getPaddingLeft(),getPaddingTop(),w-getPaddingRight(),h-getPaddingBottom());
        if(shaderBean!=null){
            applyShader(shaderBean);
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable=disposable;
    }

    public void setRadius(float radius) {
        // Changes under the tolerance are treated as equal, which avoids redraws for float noise.
        if (Math.abs(this.radius - radius) > 0.0001) {
            this.radius = radius;
            invalidate();
        }
    }

    public void setShaderBean(FillSource shaderBean) {
        // Compared by reference, so passing the same instance again does not reapply it even if
        // its contents changed.
        if(this.shaderBean!=shaderBean){
            this.shaderBean = shaderBean;
            applyShader(shaderBean);
        }
    }
}
