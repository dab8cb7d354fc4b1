/*
 * Turns raw touch events into key taps and auto-repeating long presses for a KeyTouchListener.
 * onTouch feeds each event to a GestureDetector; a single tap becomes onKeyTap, and a long press
 * calls onKeyPress with alone true, then starts a Timer whose task keeps calling onKeyPress with
 * alone false until the finger lifts or the gesture is cancelled. Every callback from here passes
 * null as the view, so the listener must not rely on that argument.
 */
package cn.quavatro.xinyu.module.widget.key;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

// 判断当前的控件是否按下的
public class KeyTouchHandler implements GestureDetector.OnGestureListener {

    public interface KeyTouchListener{
        // 点击事件
        boolean onKeyTap(View view);

        // 按下的事件
        void onKeyPress(View view, boolean alone);
    }

    public final GestureDetector gestureDetector;
    public KeyTouchListener listener;

    public KeyTouchHandler(Context context, KeyTouchListener listener) {
        this.gestureDetector = new GestureDetector(context,this);
        this.listener = listener;
    }

    /**
     * Always returns true so the rest of the gesture keeps arriving. The repeat timer is stopped
     * here, on ACTION_UP or ACTION_CANCEL.
     */
    public boolean onTouch(MotionEvent event) {
        // 传递给手势检测器
        gestureDetector.onTouchEvent(event);
        // 处理手势结束的情况
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // 手指抬起后停止长按定时器
            if (longPressTimer != null) {
                longPressTimer.cancel();
                longPressTimer = null;
            }
        }
        return true; // 表示事件已处理
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // 点击事件
        if(this.listener != null){
            return this.listener.onKeyTap(null);
        }
        return false;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
        // 当事件长按的时候启动任务
        if(this.listener != null){
            this.listener.onKeyPress(null, true);
        }
        // An older timer is stopped first, so a second long press never leaves two repeat timers
        // running.
        if (longPressTimer != null) {
            longPressTimer.cancel();
        }

        longPressTimer = new Timer();
        // The first repeat comes 50 ms after the long press and then every 100 ms, so holding 500
        // ms longer gives five repeats, at 50, 150, 250, 350 and 450 ms; the task runs on the
        // Timer's own thread.
        longPressTimer.schedule(new LongPressTimerTask(listener), 50, 100);

    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    public Timer longPressTimer;
    // 长按的实现定时任务
    public static class LongPressTimerTask extends TimerTask{

        public final WeakReference<KeyTouchListener> listenerRef;

        public LongPressTimerTask(KeyTouchListener listener) {
            // The task holds the listener weakly, so a pending repeat does not keep it alive; once
            // it is collected the ticks do nothing.
            this.listenerRef = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public void run() {
            // 这里执行需要一直触发的操作
            KeyTouchListener listener = this.listenerRef != null ? this.listenerRef.get(): null;
            if(listener != null){
                listener.onKeyPress(null, false);
            }
        }
    }

}
