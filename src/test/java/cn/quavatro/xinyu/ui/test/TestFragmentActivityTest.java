/*
 * Robolectric test that the test activity lays out its slider at 32.2. setup() takes the activity
 * to resumed before the view is read.
 */
package cn.quavatro.xinyu.ui.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.widget.SlidrBar;

@RunWith(RobolectricTestRunner.class)
public class TestFragmentActivityTest {

    @Test
    public void showsTheSliderAtItsSetValue() {
        TestFragmentActivity activity = Robolectric.buildActivity(TestFragmentActivity.class).setup().get();
        SlidrBar slidrBar = activity.findViewById(R.id.slidrBar);
        // Floats are compared within 0.001.
        assertEquals(32.2f, slidrBar.getCurrentValue(), 0.001f);
    }
}
