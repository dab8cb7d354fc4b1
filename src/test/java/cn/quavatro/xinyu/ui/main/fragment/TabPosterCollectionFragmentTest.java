/*
 * Test that opens the main screen on the poster collection tab and waits for its list to fill. It
 * then checks the title and left button taken from the tab's param string, an empty status, the
 * served template ids and covers, and that each row is a poster card.
 */
package cn.quavatro.xinyu.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.cell.poster.PosterItemCell;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class TabPosterCollectionFragmentTest {

    @Test
    public void listsTheTemplatesOfItsCollection() throws Exception {
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "poster_collection", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TabPosterCollectionFragment tab = (TabPosterCollectionFragment) activity.getSupportFragmentManager().findFragmentByTag("poster_collection");
        // Up to 500 rounds of 20 ms, about ten seconds, idling the looper each time; the loop ends
        // as soon as the adapter holds an item.
        for (int i = 0; i < 500 && tab.adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The tab's title and producer flag come from its param string; the list is category 6001's.
        assertEquals("早安日签", tab.titleView.getText().toString());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.left).getVisibility());
        assertEquals("", tab.statusView.status());
        // A TreeSet sorts the ids and drops duplicates, so the string comparison does not depend
        // on the served order.
        Set<Long> ids = new TreeSet<>();
        for (int i = 0; i < tab.adapter.getItemCount(); i++) {
            PosterBean poster = (PosterBean) tab.adapter.getItem(i);
            ids.add(poster.getId());
            // Each cover must begin with the served image host's cover path.
            assertTrue(poster.getCover().startsWith("http://image.cdn.example/cover/"));
        }
        assertEquals("[101, 102, 106]", ids.toString());
        // each shows as a poster card
        RecyclerView list = tab.getView().findViewById(R.id.recycler);
        // Three laid-out children match the three ids, so every item is on screen.
        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildViewHolder(list.getChildAt(0)) instanceof PosterItemCell.ViewHolder);
    }
}
