/*
 * Draws a ring-shaped progress indicator for a value from 0 to 100. Colours and stroke width come
 * from XML attributes or setters. setProgress clamps the target and can start progressAnimator.
 * Each onDraw pulls the current animated value, draws a background ring and a gradient arc from
 * the top, and calls postInvalidate until the animation finishes. bounds and shader are derived
 * from the view size. onSizeChanged, setStrokeWidth and setProgressColors refresh them. Rounded
 * progress changes go to the listener from inside onDraw, so the listener only hears about values
 * that are actually drawn.
 */
package cn.quavatro.xinyu.module.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import anim.value.TweenAnimator;

import cn.quavatro.xinyu.R;

import app.display.DisplayUtils;

public class CircleProgressView extends View {

    public interface ProgressChangeListener {
        void onProgressChanged(CircleProgressView view, int progress);
    }

    /**
     * Ring thickness in pixels. It is also passed to paint and used to inset bounds, so changing
     * it needs updateBounds.
     */
    public int strokeWidth;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public ProgressChangeListener processChangeListener;

    /**
     * Built lazily by createShader and cached. It is reset to null whenever the centre or the
     * colours change, so the next draw rebuilds it.
     */
    public Shader shader;
    public int[] progressColors;
    public int backColor;
    public int progress;

    public final TweenAnimator progressAnimator=new TweenAnimator();
    /**
     * Starts at -1, which no rounded progress can equal, so the first draw after a listener is set
     * always reports.
     */
    public int lastReportedProgress=-1;

    public CircleProgressView(Context context) {
        super(context);
        init(context,null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    /**
     * Every constructor calls this. Values not given in XML keep the defaults set here.
     */
    public final void init(Context context, @Nullable AttributeSet attrs){
        backColor=0xfff6f6f6;
        int foreColorStart=0xff00ffed;
        int foreColorEnd=0xffed00ff;
        if(null!=attrs){
            // indices into R.styleable.CircleProgressView
            TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
            strokeWidth=ta.getDimensionPixelOffset(R.styleable.CircleProgressView_circle_stroke_width,0);
            progress=ta.getInt(R.styleable.CircleProgressView_circle_progress,0);
            backColor=ta.getColor(R.styleable.CircleProgressView_circle_back_color,backColor);
            foreColorStart=ta.getColor(R.styleable.CircleProgressView_circle_fore_color_start,foreColorStart);
            foreColorEnd=ta.getColor(R.styleable.CircleProgressView_circle_fore_color_end,foreColorEnd);
            ta.recycle();
        }
        // A missing or zero stroke width falls back to 16dp, so onDraw's strokeWidth<1 guard does
        // not stop every draw.
        if(this.strokeWidth<1){
            this.strokeWidth= DisplayUtils.dpToPx(16f);
        }
        // Clamps the XML value the same way setProgress does. For example, 130 becomes 100 and -5
        // becomes 0.
        this.progress=Math.max(0,Math.min(100,this.progress));
        this.progressColors=new int[]{foreColorStart,foreColorEnd};

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(this.strokeWidth);
    }

    /**
     * Needs at least two colours, because SweepGradient needs two or more. With a single colour
     * this returns null, and the arc is drawn in the solid colour progressColors[0].
     */
    public final Shader createShader(float centerX,float centerY){
        if(null==shader&&null!= progressColors && progressColors.length>1){
            shader=new SweepGradient(centerX,centerY, progressColors,null);
        }
        return shader;
    }

    /**
     * Shrinks the padded area by half the stroke so the whole stroke stays inside it. For example,
     * width 200, no padding and stroke 16 give a left edge of 8 and a right edge of 192.
     */
    public final void updateBounds(int width,int height){
        bounds.set(getPaddingLeft(),getPaddingTop(),width-getPaddingRight(),height-getPaddingBottom());
        float offset=strokeWidth/2f;
        bounds.inset(offset,offset);
    }

    public ProgressChangeListener getOnProcessChangeListener() {
        return processChangeListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skips drawing until onSizeChanged has set bounds, and when the inset area is smaller
        // than the stroke.
        if(this.bounds.isEmpty() || strokeWidth<1 || bounds.width()<strokeWidth || bounds.height()<strokeWidth){
            return;
        }
        float value=progress;
        // The animated value replaces progress only while the animator reports an update.
        // Otherwise the stored target is drawn.
        boolean updated=progressAnimator.update();
        if(updated){
            value= progressAnimator.getValue();
        }
        paint.setStyle(Paint.Style.STROKE);
        // Turns the canvas -90 degrees about the centre so that arc angle 0, normally at three
        // o'clock, starts at twelve o'clock.
        canvas.rotate(-90,bounds.centerX(),bounds.centerY());
        // At 99 or more, the full gradient ring is drawn on its own and the background ring is
        // skipped.
        if(value>=99 && null!=progressColors && progressColors.length>0) {
            paint.setShader(this.createShader(this.bounds.centerX(),this.bounds.centerY()));
            paint.setColor(this.progressColors[0]);
            canvas.drawArc(this.bounds,0,360,false,paint);
        }else {
            if(backColor!=0){
                paint.setColor(backColor);
                canvas.drawArc(this.bounds, 0, 360, false, paint);
            }
            if(null!=progressColors && progressColors.length>0) {
                paint.setShader(this.createShader(this.bounds.centerX(),this.bounds.centerY()));
                paint.setColor(this.progressColors[0]);
                // The sweep scales linearly with value. For example, 25 gives 90 degrees and 62.5
                // gives 225 degrees.
                canvas.drawArc(this.bounds,0,360f*value/100,false,paint);
            }
        }

        // A filled dot on progressColors[0] is drawn at angle 0, which is the top after the
        // rotation. The shader is cleared first so the dot is a plain colour.
        if(null!=this.progressColors && progressColors.length>0 && this.progressColors[0]!=0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            paint.setColor(this.progressColors[0]);
            canvas.drawCircle(bounds.right, bounds.centerY(), .5f + strokeWidth / 2f, paint);
        }

        // Rounds half up. For example, an animated 42.6 reports 43.
        int progressRounded=(int)(value+0.5f);
        if(null!=this.processChangeListener && this.lastReportedProgress!=progressRounded){
            this.lastReportedProgress=progressRounded;
            this.processChangeListener.onProgressChanged(this,progressRounded);
        }

        //not finished, update again
        if(!progressAnimator.isFinished()){
            // Schedules the next frame. Repeated onDraw calls are what step the animation forward.
            postInvalidate();
        }
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Unwraps the Bundle made by onSaveInstanceState. A plain Parcelable is passed through
        // unchanged.
        super.onRestoreInstanceState(state instanceof Bundle?((Bundle)state).getParcelable("state"):state);
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle=new Bundle();
        // Only the superclass state is stored, under the key "state".
        bundle.putParcelable("state",super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The sweep gradient is centred on the old centre, so it is dropped and rebuilt at the
        // next draw.
        this.shader=null;
        this.updateBounds(w,h);
    }

    /**
     * A colour of 0 makes onDraw skip the background ring.
     */
    public void setBackColor(int color) {
        if(color!=this.backColor) {
            this.backColor = color;
            this.postInvalidate();
        }
    }

    public void setOnProcessChangeListener(ProgressChangeListener listener) {
        this.processChangeListener = listener;
    }

    public void setProgress(int progress) {
        this.setProgress(progress,-1);
    }

    /**
     * Compares array references, not contents. Passing the same array again after editing it does
     * not reset the shader.
     */
    public void setProgressColors(int... colors) {
        if(this.progressColors!=colors) {
            this.progressColors = colors;
            this.shader=null;
            this.postInvalidate();
        }
    }

    /**
     * set the stroke width of the arc in pixels.
     *
     * @param width width
     */
    public void setStrokeWidth(int width) {
        if(this.strokeWidth!=width) {
            this.strokeWidth = width;
            this.paint.setStrokeWidth(this.strokeWidth);
            // Uses the measured size, so before the first measure the bounds come out as padding
            // only.
            this.updateBounds(getMeasuredWidth(),getMeasuredHeight());
            this.postInvalidate();
        }
    }

    /**
     * value progress now, default 0~100.
     *
     * @param progress progress
     * @param duration animator time
     */
    synchronized public void setProgress(int progress, int duration) {
        // Clamps to 0..100. A target equal to the current progress is ignored entirely.
        int newValue=Math.max(0,Math.min(100,progress));
        if(newValue!=this.progress){
            if(duration>0){
                // Starts from the on-screen animated value if an animation is still running,
                // otherwise from the old progress. For example, at 50 on the way from 20 to 80,
                // setProgress(10, 300) animates 50 to 10.
                this.progressAnimator.start(this.progressAnimator.isFinished()?this.progress :(int)this.progressAnimator.getValue(),newValue,duration);
            }else{
                // A duration of 0 or less marks the animator finished, so onDraw does not keep
                // reposting frames for it.
                this.progressAnimator.setFinished(true);
            }
            this.progress = newValue;
            this.postInvalidate();
        }
    }
}
