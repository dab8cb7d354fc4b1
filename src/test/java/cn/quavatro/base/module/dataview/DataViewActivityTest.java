/*
 * Checks how DataViewActivity behaves with and without a DataViewBean in its intent. With no bean,
 * the activity finishes during setup. With a bean passed through start, it builds its refresh view
 * and tries to load the list, and with no server running the load fails and a toast appears. A
 * later intent with no bean leaves the list path it already has unchanged.
 */
package cn.quavatro.base.module.dataview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.quavatro.base.module.dataview.bean.DataViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataViewActivityTest {

    @Test
    public void closesWithoutABean() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataViewActivity.class);
        DataViewActivity activity = Robolectric.buildActivity(DataViewActivity.class, intent).setup().get();
        // With no bean in the intent, the activity is already finishing by the time setup returns.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheListAndTheLoadErrorWithABean() throws Exception {
        // Started as the program starts it; the list loads through the old framework's NetWork,
        // which takes its root from the application (BaseApp). No server runs, so the load fails.
        Application app = RuntimeEnvironment.getApplication();
        DataViewActivity.start(app, DataViewActivity.class, new DataViewBean("收藏", "app/wenan/favorite", new int[]{51}, false, true, "暂无", "暂无更多"));
        // start only queues the intent, so it is taken from the application and then built into an
        // activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        DataViewActivity activity = Robolectric.buildActivity(DataViewActivity.class, intent).setup().get();
        // The test polls for up to 200 × 50 ms, about 10 seconds, and idles the main looper each
        // time so that the posted failure result can run and show its toast.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.isFinishing());
        assertNotNull(activity.mRefreshViewHolder);
        assertEquals("连接服务器错误，数据加载失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewIntentWithoutABeanKeepsTheCurrentList() {
        Application app = RuntimeEnvironment.getApplication();
        DataViewActivity.start(app, DataViewActivity.class, new DataViewBean("收藏", "app/wenan/favorite", new int[]{51}, false, true, "暂无", "暂无更多"));
        ActivityController<DataViewActivity> controller = Robolectric.buildActivity(DataViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        controller.newIntent(new Intent(app, DataViewActivity.class));
        // The new intent carries no bean, so the path from the first intent stays in place.
        assertEquals("app/wenan/favorite", controller.get().getDataPath());
    }
}
