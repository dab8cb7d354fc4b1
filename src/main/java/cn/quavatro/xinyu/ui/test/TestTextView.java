/*
 * AppCompatTextView subclass that only forwards the three standard constructors and adds a private
 * method that sets its gravity to Gravity.NO_GRAVITY.
 */
package cn.quavatro.xinyu.ui.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class TestTextView extends AppCompatTextView {
    public TestTextView(Context context) {
        super(context);
    }

    public TestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void test() {
        this.setGravity(Gravity.NO_GRAVITY);
    }
}
