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
public class TabPosterCollectionFragmentTest {

    @Test
    public void showsItsTitleAndProducerButtonThenTheErrorPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "poster_collection", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TabPosterCollectionFragment tab = (TabPosterCollectionFragment) activity.getSupportFragmentManager().findFragmentByTag("poster_collection");
        for (int i = 0; i < 200 && !"error".equals(tab.statusView.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View page = tab.getView();
        // The tab's title and producer flag come from its param string.
        assertEquals("早安日签", tab.titleView.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.left).getVisibility());
        assertEquals("error", tab.statusView.status());
        assertEquals(0, tab.adapter.getItemCount());
        assertEquals("重新加载", ((TextView) page.findViewById(R.id.button)).getText().toString());
    }
}
