package cn.quavatro.xinyu.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.main.MainViewActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void withoutTheHomeConfigShowsTheErrorPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "home", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
        for (int i = 0; i < 200 && !"error".equals(home.statusLayout.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("error", home.statusLayout.status());
        assertEquals(0, home.adapter.getItemCount());
        View page = home.getView();
        assertEquals("数据加载失败", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("重新加载", ((TextView) page.findViewById(R.id.button)).getText().toString());
    }
}
