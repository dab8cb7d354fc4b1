/*
 * Frame layout that, one second after inflation finishes, moves its own top edge up by 100 pixels.
 */
package cn.quavatro.xinyu.ui.test;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TestView extends FrameLayout {
    public TestView(Context context) {
        super(context);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    PointF mPointF = new PointF();

    boolean mDraw = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        postDelayed(()->{
            // setTop changes the bounds directly, without a layout pass, so the next layout of
            // this view puts the top back where its parent places it.
            setTop(getTop()-100);
        },1000);

    }
}
