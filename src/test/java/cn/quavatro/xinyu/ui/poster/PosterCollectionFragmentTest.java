/*
 * Robolectric tests for PosterCollectionFragment hosted in FragmentContainerActivity. One opens a
 * category collection through PosterActionHandler and waits for its load to fail. The other routes
 * a collection link that has no id and expects the error page at once. The open helper builds the
 * activity from the captured intent and returns the fragment in R.id.frame, and hasText searches
 * the page for a given label.
 */
package cn.quavatro.xinyu.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.export2.PosterActionHandler;
import app.manager.ServiceLocator;
import app.router.UrlRouter;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PosterCollectionFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        // Resets ServiceLocator so that no state from an earlier test reaches this one.
        ServiceLocator.clear();
    }

    @Test
    public void aCategoryTheServerDoesNotHoldShowsItsNameAndEndsInTheErrorPage() throws Exception {
        Server.start();
        // openPosterCollection returns true once it has started the page for category 7 under the
        // title "节日".
        assertTrue(new PosterActionHandler().openPosterCollection(app, "节日", "category", 7, 0, 0, 0));
        PosterCollectionFragment page = open(shadowOf(app).getNextStartedActivity());
        assertEquals("节日", page.titleView.getText().toString());
        // Polls up to 500 times 20 ms, about 10 s, until the load for the category the server does
        // not hold reports "error".
        for (int i = 0; i < 500 && !"error".equals(page.statusView.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("error", page.statusView.status());
    }

    /**
     * A collection link without an id has nothing to load: the error page offers the way back.
     */
    @Test
    public void aLinkWithoutIdShowsTheParameterError() {
        // The path carries only a title query; the router still handles it and starts the page.
        assertTrue(UrlRouter.getInstance().handle(app, null, "/poster/collection/holiday?title=x"));
        PosterCollectionFragment page = open(shadowOf(app).getNextStartedActivity());
        // No polling here: the missing id puts the page in "error" during setup.
        assertEquals("error", page.statusView.status());
        assertTrue(hasText(page.getView(), "参数加载失败"));
    }

    /**
     * Depth-first walk of the view tree that returns true at the first TextView whose full text
     * equals the given text, and false when none does.
     */
    private static boolean hasText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Builds the host activity from the started intent and idles so that the fragment in
     * R.id.frame is attached before it is returned.
     */
    private static PosterCollectionFragment open(Intent intent) {
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PosterCollectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }
}
