/*
 * Draws an animated "done" mark: a ring that sweeps closed, then a check built from two rounded
 * bars that grow inside it. A single value, mDrawProcess, is driven from 0 to 2.3 through
 * setDrawProcess by an ObjectAnimator, and onDraw decides from it how much of each part to paint.
 * onSizeChanged lays out the rectangles from the size and stroke widths, and onMeasure keeps the
 * view square. With auto-start, attaching posts a delayed message to a handler that calls start,
 * and detaching removes it and cancels the animator.
 */
package cn.quavatro.xinyu.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.xinyu.R;

import java.lang.ref.WeakReference;

public class ProcessStatusView  extends View {

    /**
     * Filled in onSizeChanged; mTempRightRect is refilled on every frame so that drawing allocates
     * nothing.
     */
    private final RectF mCircleRect=new RectF();
    private final RectF mTickLeftRect=new RectF();
    private final RectF mTickRightRect=new RectF();
    private final RectF mTempRightRect=new RectF();

    /**
     * Below 1 it is the share of the ring drawn; from 0.9 to 1.5 the short bar grows, and from 1.5
     * to 2.3 the long bar grows.
     */
    private float mDrawProcess;
    private ObjectAnimator mAnimator;
    private float mStartAngle;
    private int mCircleColor;
    private int mTickColor;
    private float mCircleStrokeWidth;
    private float mTickStrokeWidth;
    private Paint mPaint;
    private Handler mHandler;
    private boolean mAutoStart;

    public ProcessStatusView(Context context) {
        super(context);
        init(context,null);
    }

    public ProcessStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ProcessStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public ProcessStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){
        mStartAngle=200;
        mTickColor=mCircleColor=getResources().getColor(R.color.colorAccent);
        // Both strokes default to 2 dp and the ring starts at 200 degrees, unless attributes
        // override them.
        mTickStrokeWidth=mCircleStrokeWidth= SystemUtil.dip2px(context,2) ;
        mAutoStart=false;

        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProcessStatusView);

            mStartAngle = typedArray.getFloat(R.styleable.ProcessStatusView_cp_start_angle,
                    mStartAngle);
            mTickColor = typedArray.getColor(R.styleable.ProcessStatusView_cp_tick_color,
                    mTickColor);
            mCircleColor =typedArray.getColor(R.styleable.ProcessStatusView_cp_circle_color,
                    mCircleColor);
            mTickStrokeWidth = typedArray.getDimension(R.styleable.ProcessStatusView_cp_tick_width,
                    mTickStrokeWidth);
            mCircleStrokeWidth = typedArray.getDimension(R.styleable.ProcessStatusView_cp_circle_width,
                    mCircleStrokeWidth);
            mAutoStart=typedArray.getBoolean(R.styleable.ProcessStatusView_cp_auto_start,false);
            typedArray.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mAutoStart){
            mHandler=new DelayedRunHanler(this,2000);
            // Message 100 fires 200 ms after attachment; onDetachedFromWindow removes messages by
            // this same code.
            mHandler.sendEmptyMessageDelayed(100,200);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending message stops start from running on a detached view; the nulled
        // fields let a later attach create fresh ones.
        if(mHandler!=null){
            mHandler.removeMessages(100);
        }
        if(mAnimator!=null){
            mAnimator.cancel();
        }
        mAnimator=null;
        mHandler=null;
        super.onDetachedFromWindow();
    }

    public void start(long duration){
        if(mAnimator!=null){
            mAnimator.cancel();
        }
        // the animation always runs for a fixed time; the argument is not used
        mAnimator=ObjectAnimator.ofFloat(this,"drawProcess",0,2.3f)
                .setDuration(1000);

        // BounceInterpolator reaches the end value and then dips back several times, so the bars
        // may shrink and regrow briefly before settling.
        mAnimator.setInterpolator(new BounceInterpolator());
        mAnimator.start();
    }

    /**
     * Called by reflection through the "drawProcess" property name in start, so renaming it breaks
     * the animation.
     */
    public void setDrawProcess(float value){
        this.mDrawProcess=value;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting by half the stroke keeps the whole ring inside the padding.
        float halfStrokeWidth=mCircleStrokeWidth/2;
        mCircleRect.set(
                getPaddingLeft()+halfStrokeWidth,
                getPaddingTop()+halfStrokeWidth,
                w-getPaddingRight()-halfStrokeWidth,
                h-getPaddingBottom()-halfStrokeWidth
        );

        // The short bar is vertical and the long bar horizontal, sharing a bottom-left corner to
        // form an L. For example, w = h = 100 with a 4 px stroke and no padding gives a circle
        // width of 96, a 4 × 21.3 bar at (35.7, 38.5), and a 36.9 × 4 bar beside it.
        mTickLeftRect.set(0,0,mTickStrokeWidth,mCircleRect.width()/4.5f);
        mTickLeftRect.offset(w/2.8f,h/2.6f);

        mTickRightRect.set(0,0,mCircleRect.width()/2.6f,mTickStrokeWidth);
        mTickRightRect.offset(
                mTickLeftRect.left,
                mTickLeftRect.bottom-mTickStrokeWidth
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Empty before the first layout or at zero size, as onMeasure gives without exact specs.
        if(mCircleRect.isEmpty()){
            return;
        }

        Paint paint=getPaint();
        paint.setColor(mCircleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mCircleStrokeWidth);

        /*画外环*/
        canvas.drawArc(mCircleRect,mStartAngle,
                -360*Math.min(1,mDrawProcess),false,paint);

        /*画对勾*/
        if(mDrawProcess>0.9f){
            // The check begins at 0.9, while the ring is still finishing.
            float halfStrokeWidth=mTickStrokeWidth/2;
            // Saving and restoring undoes the rotation, so the next frame starts with an unrotated
            // canvas.
            int saved = canvas.save();

            paint.setColor(mTickColor);
            paint.setStyle(Paint.Style.FILL);

            // Turning the L by -45 degrees around the ring's centre makes it read as a check mark.
            canvas.rotate(-45,mCircleRect.centerX(),mCircleRect.centerY());
            // The bar's height grows by min(0.6, p - 0.9) / 0.6, so p = 1.2 gives half its height
            // and p = 1.5 gives all of it.
            mTempRightRect.set(
                    mTickLeftRect.left,
                    mTickLeftRect.top,
                    mTickLeftRect.right,
                    mTickLeftRect.top+mTickLeftRect.height()*( Math.min(0.6f,mDrawProcess-0.9f)/0.6f )
            );
            canvas.drawRoundRect(mTempRightRect,halfStrokeWidth,halfStrokeWidth,paint);

            if(mDrawProcess>1.5f){
                // The width grows by min(1.2, p - 1.5) / 0.8, so p = 1.9 gives half and the end
                // value 2.3 gives the full width.
                mTempRightRect.set(
                        mTickRightRect.left,
                        mTickRightRect.top,
                        mTickRightRect.left+mTickRightRect.width()*( Math.min(1.2f,mDrawProcess-1.5f)/0.8f),
                        mTickRightRect.bottom
                );
                canvas.drawRoundRect(mTempRightRect,halfStrokeWidth,halfStrokeWidth,paint);
            }

            canvas.restoreToCount(saved);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size;
        // An exact width wins, then an exact height; with neither, the size is 0 and nothing is
        // drawn.
        if (MeasureSpec.getMode(widthMeasureSpec)== MeasureSpec.EXACTLY) {
            size = MeasureSpec.getSize(widthMeasureSpec);
        } else if(MeasureSpec.getMode(heightMeasureSpec)== MeasureSpec.EXACTLY){
            size = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            size=0;
        }
        setMeasuredDimension(size,size);
    }

    /**
     * Created lazily and shared by the ring and the check; onDraw resets its color, style and
     * width before each use.
     */
    private Paint getPaint(){
        if(mPaint==null){
            mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setAntiAlias(true);
        }
        return mPaint;
    }

    /**
     * Holds the view weakly, so a queued message does not keep a detached view alive.
     */
    static class DelayedRunHanler extends Handler{
        private final WeakReference<ProcessStatusView> mViewRef;
        private final long mDuration;

        public DelayedRunHanler(ProcessStatusView view, long duration){
            mViewRef=view==null? null:new WeakReference<ProcessStatusView>(view);
            mDuration=duration;
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is null when the handler was built with a null view.
            ProcessStatusView view=mViewRef==null? null:mViewRef.get();
            if(view==null){
                return;
            }
            view.start(mDuration);
        }
    }
}
