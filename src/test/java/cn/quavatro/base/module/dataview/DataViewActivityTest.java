package cn.quavatro.base.module.dataview;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataViewActivityTest {

    @Test
    public void closesWithoutABean() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataViewActivity.class);
        DataViewActivity activity = Robolectric.buildActivity(DataViewActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
