/*
 * Lets a panel be dragged vertically by moving its own translationY between -mMaxHeight and
 * -mMinHeight, and snaps it to one end on release. After each size change the bounds are
 * recomputed from the height and a 100dp default base, a descendant tagged "slideChild" is looked
 * up, and the panel animates to -mMinHeight. dispatchTouchEvent turns raw Y deltas into offsets,
 * and onSlideEvent decides whether the panel or the tagged scrolling child takes each move.
 * Position changes made through this class go through setTranslationY(float, boolean), which
 * notifies the weakly held SlideListener.
 */
package cn.quavatro.xinyu.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.quavatro.base.utills.SystemUtil;
import cn.quavatro.xinyu.R;

import java.lang.ref.WeakReference;

public class SlideLayout extends FrameLayout {

    private int mMinHeight;
    private int mMaxHeight;
    private int mBaseHeight;
    /**
     * Raw Y of the previous event; set to Integer.MIN_VALUE after a release.
     */
    private float mLastRawY;
    /**
     * Sum of the offsets the panel moved by since ACTION_DOWN, or Integer.MIN_VALUE when it has
     * not moved; the release logic reads its sign and size.
     */
    private float mVelocityY;
    /**
     * Last reported translation; offsets and the change check are computed from it.
     */
    private float mTranslationY;
    /**
     * Held weakly, so the layout does not keep the listener alive and the caller must hold its own
     * reference.
     */
    private WeakReference<SlideListener> mSlideListener;
    private WeakReference<View> mSlideChildRef;
    private ObjectAnimator mObjectAnimator;

    public SlideLayout(Context context) {
        super(context);
        init(context,null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mBaseHeight = SystemUtil.dip2px(context,100);
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlideLayoutBak);
            mBaseHeight = array.getDimensionPixelSize(R.styleable.SlideLayoutBak_slide_base_height, mBaseHeight);
            array.recycle();
        }
    }

    public void setSlideListener(SlideListener listener){
        if(mSlideListener != null){
            mSlideListener.clear();
        }
        mSlideListener = listener == null ? null : new WeakReference<>(listener);
    }

    /**
     * Setter that ObjectAnimator finds for the "animTranslationY" property; it skips clamping, so
     * animated values apply as given, but still notifies the listener.
     */
    public void setAnimTranslationY(float translationY){
        setTranslationY(translationY,false);
    }

    @Override
    public void setTranslationY(float translationY) {
        setTranslationY(translationY,true);
    }

    public void setTranslationY(float translationY, boolean callback) {
        if(callback){
            // Clamp to [-mMaxHeight, -mMinHeight]; e.g. with max 500 and min 300, -600 becomes
            // -500 and -100 becomes -300.
            translationY = Math.min(-mMinHeight, Math.max(-mMaxHeight, translationY));
        }
        super.setTranslationY(translationY);
        // Changes under 0.001px are applied but not reported, so repeated sets at a bound do not
        // flood the listener.
        if(Math.abs(mTranslationY - translationY) < 0.001){
            return;
        }
        mTranslationY = translationY;
        SlideListener listener = mSlideListener == null ? null : mSlideListener.get();
        if(listener != null){
            // The translation is passed as both slide and translation, followed by the top and
            // bottom bounds.
            listener.onSlide(translationY,translationY,-mMaxHeight,-mMinHeight);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any snap animation and drops the child reference; resetSlideParams sets both again
        // after the next size change.
        if(mObjectAnimator != null){
            mObjectAnimator.cancel();
        }
        if(mSlideChildRef != null){
            mSlideChildRef.clear();
        }
        mSlideChildRef = null;
        mObjectAnimator = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size change, including the first layout, recomputes bounds and snaps back to
        // -mMinHeight.
        resetSlideParams(h);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()){
            case MotionEvent.ACTION_DOWN:{
                mLastRawY = ev.getRawY();
                // Marks that the panel has not moved yet in this gesture.
                mVelocityY = Integer.MIN_VALUE;
            }break;
            case MotionEvent.ACTION_MOVE:{
                if(mLastRawY < Integer.MIN_VALUE){
                    mLastRawY = ev.getRawY();
                    mVelocityY = Integer.MIN_VALUE;
                    super.dispatchTouchEvent(ev);
                    return true;
                }
                // A positive offsetY means the finger moved down.
                float offsetY = ev.getRawY() - mLastRawY;
                mLastRawY = ev.getRawY();
                // When the panel takes the move, the event is not passed on, so the tagged child
                // does not scroll as well.
                if(onSlideEvent(offsetY)){
                    return true;
                }
            }break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                // No snap when the panel never moved or already sits at a bound; (int) truncates
                // toward zero, so at translation -500 with max 500, -(int)(-500.1) = 500 matches
                // the top bound.
                if( mVelocityY == Integer.MIN_VALUE || mMaxHeight <= -((int)(mTranslationY - 0.1)) || mMinHeight >= -((int)(mTranslationY - 0.1))){
                    // 已到上下边界 , 不处理
                }else if(mVelocityY > 120){
                    // 没有越界 , 快速向下滑动
                    smoothTo(-mMinHeight);
                }else if(mVelocityY > 0){
                    // 没有越界 , 慢速向下滑动
                    smoothTo(-mMaxHeight);
                }else if(mVelocityY < -120){
                    // 没有越界 , 快速向上滑动
                    smoothTo(-mMaxHeight);
                }else if(mVelocityY < 0){
                    // 没有越界 , 慢速向上滑动
                    smoothTo(-mMinHeight);
                }
                // Resets tracking so the next gesture starts fresh.
                mLastRawY = Integer.MIN_VALUE;
                mVelocityY = Integer.MIN_VALUE;
            }break;
            default:break;
        }
        // Events not taken above reach the children, and returning true keeps the whole gesture
        // with this layout.
        super.dispatchTouchEvent(ev);
        return true;
    }

    public void smoothTo(float y){
        smoothTo(y,true);
    }

    public void smoothTo(float y, boolean anim){
        // A running animator is cancelled so two never write the translation at once; the new one
        // starts from mTranslationY, the last reported position.
        if(anim && Math.abs(y - mTranslationY) > 0){
            if(mObjectAnimator != null){
                mObjectAnimator.cancel();
            }
            mObjectAnimator = ObjectAnimator.ofFloat(this,"animTranslationY",mTranslationY,y).setDuration(180);
            mObjectAnimator.start();
        }else{
            // Without animation, or with no distance to cover, the target is set directly and
            // clamped.
            setTranslationY(y,true);
        }
    }

    private boolean onSlideEvent(float offsetY) {
        View view = mSlideChildRef == null ? null : mSlideChildRef.get();
        // Without a tagged child the panel follows every move and returns false, so children still
        // get the event.
        if(view == null){ // 整体滑动
            // 累计滑动速度
            mVelocityY = mVelocityY > Integer.MIN_VALUE ? mVelocityY+offsetY : offsetY;
            setTranslationY(mTranslationY+offsetY,true);
            return false;
        }
        // Upward moves go to the panel until it reaches -mMaxHeight; after that they fall through
        // to the child.
        if(offsetY < 0  && -mMaxHeight < (int)(mTranslationY - 0.1)){ // 负数随着自己滚动
            mVelocityY = mVelocityY > Integer.MIN_VALUE ? mVelocityY+offsetY : offsetY;
            setTranslationY(mTranslationY+offsetY,true);
            return true;
        }
        // Downward moves go to the panel only when the child cannot scroll further up, that is,
        // its content is at the top.
        if(offsetY > 0 && !view.canScrollVertically(-1)){ // 正数需要滚动到顶触发
            mVelocityY = mVelocityY > Integer.MIN_VALUE ? mVelocityY+offsetY : offsetY;
            setTranslationY(mTranslationY+offsetY,true);
            return true;
        }
        return false;
    }

    private void resetSlideParams(int maxHeight){
        mMaxHeight = maxHeight;
        // E.g. height 500 and a 300px base give bounds -500 to -300; a height of 200 gives min =
        // max = 200, so the panel cannot move.
        mMinHeight = Math.min(maxHeight, mBaseHeight);
        mTranslationY = getTranslationY();
        if(mSlideChildRef != null){
            mSlideChildRef.clear();
        }
        // The tagged child is searched only here, so a child tagged later is found only after the
        // next size change.
        View view = findViewWithTag("slideChild");
        mSlideChildRef = view != null ? new WeakReference<>(view) : null;
        smoothTo(-mMinHeight,true);
    }

    /**
     * Receives each reported position with the bounds, where top is -mMaxHeight and bottom is
     * -mMinHeight.
     */
    public interface SlideListener{
        void onSlide(float slide, float translation, float top, float bottom);
    }

}
