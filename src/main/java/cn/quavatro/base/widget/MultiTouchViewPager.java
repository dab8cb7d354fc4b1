/*
 * Lets multi-finger gestures reach ViewPager's own interception even while a child has asked the
 * pager not to intercept. The flag a child sets is recorded in a field. For any event with more
 * than one pointer, dispatch lifts the flag, dispatches the event, then sets the flag again.
 */
package cn.quavatro.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * <p>  ViewPager<p>
 */
public class MultiTouchViewPager extends ViewPager {
    //聲明ViewPager的觸屏事件是否由我們的子Viewcontrol,防止多點觸控出現的問題
    private boolean mIsDisallowIntercept = false;

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        //表示ViewPager的觸屏事件是否由我們的子View处理
        //这里的方法修饰符不能定义为private,否则外部无法调用
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For example, when a child has set the flag and a two-finger move arrives, the pointer
        // count is 2, so for this one event the pager may take over the gesture. Single-finger
        // events, or events while no child holds the flag, pass straight through.
        if (event.getPointerCount() > 1 && mIsDisallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(event);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

}
