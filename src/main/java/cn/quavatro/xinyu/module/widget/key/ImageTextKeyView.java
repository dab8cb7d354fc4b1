/*
 * Key view that feeds its touches to a KeyTouchHandler and relays the handler's tap and press
 * callbacks to an outside KeyTouchListener, passing itself as the view. The start of a long press
 * also triggers haptic feedback. Repeat callbacks come from the handler's Timer thread, so the
 * outside listener receives those calls off the main thread.
 */
package cn.quavatro.xinyu.module.widget.key;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.xinyu.common.widget.ImageTextView;

public class ImageTextKeyView extends ImageTextView implements KeyTouchHandler.KeyTouchListener {

    public ImageTextKeyView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ImageTextKeyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageTextKeyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called with alone true once when a long press starts and with alone false on each repeat
     * tick; only the first gives haptic feedback.
     */
    @Override
    public void onKeyPress(View view, boolean alone) {
        // 长按开始时震动反馈
        if(alone){
            super.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        if(this.keyTouchListener != null){
            this.keyTouchListener.onKeyPress(this, alone);
        }
    }

    public KeyTouchHandler touchHandler;
    public KeyTouchHandler.KeyTouchListener keyTouchListener;

    public final void initView(Context context){

        this.touchHandler = new KeyTouchHandler(context, this);

        // 文本描述居中
        this.setGravity(Gravity.CENTER);
        // 设置可以被点击
        setClickable(true);

    }

    public KeyTouchHandler.KeyTouchListener getKeyTouchListener() {
        return keyTouchListener;
    }

    public void setKeyTouchListener(KeyTouchHandler.KeyTouchListener keyTouchListener) {
        this.keyTouchListener = keyTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs so the base view's pressed state and click handling apply, but its
        // result is dropped; this method always reports the event as consumed.
        super.onTouchEvent(event);
        return this.touchHandler != null ? this.touchHandler.onTouch(event) : true;
    }


    @Override
    public boolean onKeyTap(View view) {
        if(this.keyTouchListener == null){
            return false;
        }
        return this.keyTouchListener.onKeyTap(this);
    }
}
