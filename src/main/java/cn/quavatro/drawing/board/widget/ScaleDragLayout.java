/*
 * Lets the user drag the first child with one finger and pinch-zoom it with two, by changing that
 * child's translation and scale properties rather than its layout. onTouchEvent moves the view on
 * single-pointer events and hands two-pointer events to a ScaleGestureDetector, whose
 * onScaleBegin, onScale and onScaleEnd callbacks share mInitScale and mViewSize. On finger
 * release, a short tap fires the stored click listener, and content left too far out of view or
 * shrunk below the minimum is animated back to a fitted scale with zero translation. Subclasses
 * can follow every change through the two empty onContentView hooks.
 */
package cn.quavatro.drawing.board.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class ScaleDragLayout<T extends View> extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private static final float DEFAULT_MAX_SCALE = 5.0f;
    private static final float DEFAULT_MIN_SCALE = 0.8f;

    private T mView;
    private ScaleGestureDetector mScaleGestureDetector;
    private float mMaxScale=DEFAULT_MAX_SCALE;
    private float mMinScale=DEFAULT_MIN_SCALE;
    /**
     * Scale at which the content fits inside the padded area; recomputed in onSizeChanged,
     * onCheckViewBound and onExpandContentView, and used both as the snap-back scale and as the
     * base of the minimum-scale check.
     */
    private float mTargetScale=1.0f;
    /**
     * This array and the next one are reused for getLocationOnScreen so touch handling does not
     * allocate per event.
     */
    private int[] mViewLocation = new int[]{0,0};
    private int[] mLayoutLocation = new int[]{0,0};
    private Point mViewSize =new Point();
    /**
     * Last raw touch position; -99999 marks that there is no valid previous point to measure a
     * drag from.
     */
    private PointF mLastPoint = new PointF(0,0);
    /**
     * Scale of the view when the pinch began; onScale multiplies it by the detector's factor.
     */
    private float mInitScale;
    private View.OnClickListener mOnClickListener = null;
    private PointF mInitPoint = new PointF(0,0);
    private long mLastTime = 0L;

    public ScaleDragLayout(Context context) {
        super(context);
        init(context,null);
    }

    public ScaleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ScaleDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public ScaleDragLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }


    protected void init(Context context, AttributeSet attrs){
        mScaleGestureDetector= new ScaleGestureDetector(context,this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(getChildCount()<1){
            throw new RuntimeException("DrawingFrameLayout 至少包含一个布局View");
        }
        mView = getContentView();
    }

    protected T getContentView() {
        try {
            mView = (T) getChildAt(0);
        } catch (Exception e) {
            throw new RuntimeException(this.getClass().getSimpleName()+" 只能包含一个指定的View");
        }
        return mView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored; returning true for single-pointer events keeps the rest
        // of the gesture coming here.
        super.onTouchEvent(event);
        if (null == mView && getChildCount() > 0) {
            mView = getContentView();
        }
        // 有手指抬起时重置上次触点，避免单指移动时跳动.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP){
            mLastPoint.set(-99999,-99999);
        }
        // 单指移动
        if (event.getPointerCount() == 1) {
            switch (event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    // 单指按下，更新参数
                    mLastTime = System.currentTimeMillis();
                    mLastPoint.set(event.getRawX(), event.getRawY());
                    mInitPoint.set(mLastPoint);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    // After a pointer-up the sentinel makes the first MOVE only record the
                    // position, so the next MOVE measures its delta from the finger still down
                    // instead of the one that left.
                    if (mLastPoint.x > -99998 && null != mView) {
                        // Raw screen coordinates keep the delta independent of the view's own
                        // translation while it is being dragged.
                        float newTranslationX =  mView.getTranslationX()+(rawX - mLastPoint.x);
                        float newTranslationY = mView.getTranslationY()+(rawY - mLastPoint.y);
                        mView.setTranslationX(newTranslationX);
                        mView.setTranslationY(newTranslationY);
                        onContentViewTranslationChange(newTranslationX,newTranslationY);
                    }
                    mLastPoint.set(rawX, rawY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    onCheckViewBound();
                    // Example: down at (100,200) and up at (106,195) within 500 ms counts as a
                    // tap; more than 10 px on either axis or 500 ms or longer does not. The bound
                    // check runs first either way.
                    if(Math.abs(event.getRawX()-mInitPoint.x)<=10
                            && Math.abs(event.getRawY()-mInitPoint.y)<=10
                            && (System.currentTimeMillis()-mLastTime)<500) {
                        onLayoutClick();
                    }
                    break;
                default:
                    break;
            }
        } else if (event.getPointerCount() == 2) {
            // 双指缩放
            return mScaleGestureDetector.onTouchEvent(event);
        }
        // Events with three or more pointers fall through here unused, yet still return true.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if(!detector.isInProgress()){
            return false;
        }
        float currentScale = mView.getScaleX();
        // Only the maximum is clamped here; the minimum is enforced by the snap-back in
        // onScaleEnd.
        float targetScale = mInitScale*detector.getScaleFactor();
        if(targetScale>mMaxScale){
            targetScale=mMaxScale;
        }
        double diff = targetScale-currentScale;
        // Near-zero changes are dropped so the view is not rewritten on every tiny span change.
        if(diff<0.0001 && diff>-0.001){
            return false;
        }
        // 按缩放焦点偏移位移，使缩放看起来以手指位置为中心
        mView.getLocationOnScreen(mViewLocation);
        getLocationOnScreen(mLayoutLocation);
        mView.setScaleX(targetScale);
        mView.setScaleY(targetScale);
        if(mViewSize.x<1 || mViewSize.y<1){
            mViewSize.set(mView.getWidth(),mView.getHeight());
        }
        if(mViewSize.x<1 || mViewSize.y<1){
            return false;
        }
        // Shifts the view so the point under the focus stays put while scaling about the default
        // centre pivot. Example: width 100, scale 1 to 2, focus 75 px into the view:
        // 100×(1−2)×(75/100−0.5) = −25, which cancels the point's move from 25 to 50 px right of
        // centre.
        float translationX = mView.getTranslationX()+(mViewSize.x*(currentScale-targetScale))*((detector.getFocusX()-(mViewLocation[0]-mLayoutLocation[0]))/(mViewSize.x*currentScale) - 0.5f);
        float translationY = mView.getTranslationY()+(mViewSize.y*(currentScale-targetScale))*((detector.getFocusY()-(mViewLocation[1]-mLayoutLocation[1]))/(mViewSize.y*currentScale) - 0.5f);
        mView.setTranslationX(translationX);
        mView.setTranslationY(translationY);
        onContentViewScaleChange(targetScale,translationX,translationY);
        // Returning false keeps the detector's reference span at the gesture start, so
        // getScaleFactor stays relative to mInitScale rather than to the last frame.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if(null==mView){
            return false;
        }
        // Scale gesture start, save the scale
        mInitScale=mView.getScaleX();
        // The unscaled size is cached for the translation formula in onScale.
        mViewSize.set(mView.getWidth(),mView.getHeight());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if(null==mView){
            return ;
        }
        // Example: with a minimum of 0.8 and a fit scale of 1.2, any scale under 0.96 is animated
        // back to 1.2.
        if(mView.getScaleX()<mMinScale*mTargetScale){
            onMoveViewOrigin(mTargetScale);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(null==getView()){
            return;
        }
        float cw = getView().getWidth();
        float ch = getView().getHeight();
        if(cw>0 && ch>0 && w>0 && h>0){
            // Example: a 1080×1920 layout without padding and a 2160×2160 child give min(0.5,
            // 0.89) = 0.5, so the whole child fits.
            mTargetScale = Math.min((w-(getPaddingLeft()+getPaddingRight()))/cw, (h-(getPaddingTop()+getPaddingBottom()))/ch);
        }
    }

    public T getView() {
        return mView;
    }

    public void setMaxScale(float scale) {
        this.mMaxScale = scale;
    }

    public void setMinScale(float scale) {
        this.mMinScale = scale;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener =l;
    }

    protected void onLayoutClick(){
        if(null!=mOnClickListener){
            mOnClickListener.onClick(this);
        }
    }

    private void onCheckViewBound(){
        if(null==mView){
            return;
        }
        float topv = getTranslationY();
        float cvw = getWidth();
        // The height is extended by twice this layout's own vertical translation, and the same
        // value is added to the content's top below.
        float cvh = getHeight()+topv*2;
        float vw = mView.getWidth();
        float vh = mView.getHeight();
        if(cvw<1 || cvh<1 || vw<1 || vh<1){
            return;
        }
        mView.getLocationOnScreen(mViewLocation);
        getLocationOnScreen(mLayoutLocation);
        float left = mViewLocation[0]-mLayoutLocation[0];
        float right = left+mView.getScaleX()*vw;
        float top = mViewLocation[1]-mLayoutLocation[1]+topv;
        float bottom = top+mView.getScaleX()*vh;
        // Example: a 1000×800 layout gives unit 400; the method returns early only when the
        // content's right and bottom edges are at least 400 px past the layout's left and top, and
        // its left and top edges are at least 400 px before the right and bottom.
        int unit = (int)Math.min(cvw,cvh)/2;
        if(right>=unit && bottom>=unit && cvw-left>=unit  && cvh-top>=unit){
            return ;
        }
        mTargetScale = Math.min((cvw-(getPaddingLeft()+getPaddingRight()))/vw, (cvh-(getPaddingTop()+getPaddingBottom()))/vh);
        onMoveViewOrigin(mTargetScale);
    }

    public void expandContentView(){
        expandContentView(false);
    }

    public void expandContentView(boolean anim){
        // Posting defers the work until after pending layout, when sizes are no longer zero and
        // the size guard lets the fit proceed.
        post(()-> onExpandContentView(anim));
    }

    private void onExpandContentView(boolean anim){
        if(null==mView){
            return;
        }
        float cw = getWidth()-getPaddingLeft()-getPaddingRight();
        float ch = getHeight()-getPaddingTop()-getPaddingBottom();
        float vw = mView.getWidth();
        float vh =  mView.getHeight();
        if(cw<1 || ch<1 || vw<1 || vh<1){
            return;
        }
        mTargetScale = Math.min(cw/vw, ch/vh);
        if(anim){
            onMoveViewOrigin(mTargetScale);
        }else{
            mView.setScaleX(mTargetScale);
            mView.setScaleY(mTargetScale);
            mView.setTranslationX(0);
            mView.setTranslationY(0);
            onContentViewScaleChange(mTargetScale,0,0);
        }
    }

    private void onMoveViewOrigin(float scale){
        if (null == mView) {
            return;
        }
        float translationX = mView.getTranslationX();
        float translationY = mView.getTranslationY();
        float difference = scale - mView.getScaleX();
        // The animated value runs from 1 to 0: at 1 the view keeps its start scale and
        // translation, at 0 it reaches the target scale with zero translation. Example: from 0.5
        // to 1.0 the halfway frame has scale 0.75 and half the start translation.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(animation -> {
            float rate = (float) animation.getAnimatedValue();
            float animatedScale = scale - difference * rate;
            mView.setScaleX(animatedScale);
            mView.setScaleY(animatedScale);
            float tx = translationX * rate;
            float ty = translationY * rate;
            mView.setTranslationX(tx);
            mView.setTranslationY(ty);
            onContentViewScaleChange(animatedScale,tx,ty);
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(280).start();
    }

    /**
     * Called after each scale change, including every animation frame, with the values just
     * applied; empty here.
     */
    protected  void onContentViewScaleChange(float scale,float tx,float ty){

    }

    /**
     * Called after each single-finger drag step with the new translation; empty here.
     */
    protected void onContentViewTranslationChange(float tx,float ty){

    }
}
