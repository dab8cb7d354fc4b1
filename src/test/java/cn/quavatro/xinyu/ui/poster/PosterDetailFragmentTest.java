/*
 * Robolectric tests for PosterDetailFragment in FragmentContainerActivity. They cover the detail
 * of a locally saved favourite and a bucket template handed on to the editor and drawn. They also
 * cover favouriting into a newly made bucket while signed in, the adapter dropping items that are
 * not posters, and an id-only poster failing to load without a server. Local favourites and
 * folders go through UserDataHelper, which is released after each test, and ServiceLocator is
 * cleared before each one. Most tests poll the main looper until an async result shows.
 */
package cn.quavatro.xinyu.ui.poster;

import static cn.quavatro.xinyu.ui.setting.page.PrivacySettingPageFragmentTest.tapOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.account.AccountManager;
import app.config2.UserDataHelper;
import app.export2.PosterActionHandler;
import app.manager.ServiceLocator;
import app.scene.Scene;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.favorite.FavorBucketBean;
import cn.quavatro.xinyu.ui.dialog.favor.FavorBucketDialogFragment;
import cn.quavatro.xinyu.ui.dialog.favor.FavorBucketEditDialogFragment;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PosterDetailFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshClickGuard() {
        // Resets ServiceLocator so that no state from an earlier test reaches this one.
        ServiceLocator.clear();
    }

    @After
    public void tearDown() {
        // Tests write favourites and folders through UserDataHelper, so it is released after each
        // test.
        UserDataHelper.release();
    }

    @Test
    public void aFavouriteFromTheLocalDatabaseShowsAsFavourite() throws Exception {
        PosterBean poster = new PosterBean();
        poster.setId(42);
        poster.setCover("file:///c.png");
        poster.setRatio(100);
        // The poster is saved into folder 0 and then read back, so the page receives the bean as
        // stored.
        UserDataHelper.getInstance().saveTemplateFavorite(0, poster);
        PosterBean saved = UserDataHelper.getInstance().getTemplateFavorites(0, null, 10, 0).get(0);

        assertTrue(new PosterActionHandler().openPosterDetail(app, null, saved, "收藏", 0, 0));
        PosterDetailFragment page = open(shadowOf(app).getNextStartedActivity());
        // Polls up to 200 times 20 ms until the favourite state, looked up asynchronously, marks
        // the button.
        for (int i = 0; i < 200 && !page.favorView.isSelected(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("收藏", page.titleView.getText().toString());
        // Only the one poster passed in is paged.
        assertEquals(1, page.adapter.getItemCount());
        assertEquals(42, page.getCurrentPoster().getId());
        assertEquals(View.VISIBLE, page.favorView.getVisibility());
        assertTrue(page.favorView.isSelected());
        assertEquals("使用模板", page.actionLabel.getText().toString());
    }

    /**
     * A template of a home bucket: the detail pages through the bucket's collection, and 使用模板
     * opens the editor with the template's layers drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBucketTemplateOpensInTheEditorWithItsLayersDrawn() throws Exception {
        Server.start();
        PosterBean poster = new PosterBean();
        poster.setId(105);
        // Opens poster 105 with source "bucket", id 3 and the title "节日祝福".
        assertTrue(new PosterActionHandler().openPosterDetailWithSource(app, poster, "bucket", 3, 0, "节日祝福", 0, 0));
        PosterDetailFragment page = open(shadowOf(app).getNextStartedActivity());
        // The adapter is created only once the bucket's collection has loaded, so it is polled
        // for.
        for (int i = 0; i < 500 && page.adapter == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("节日祝福", page.titleView.getText().toString());
        // The bucket's collection holds three posters, and the one opened stays current.
        assertEquals(3, page.adapter.getItemCount());
        assertEquals(105, page.getCurrentPoster().getId());
        assertEquals(View.VISIBLE, page.moreIcon.getVisibility());

        // The action label reads "使用模板" and starts the editor; that intent is captured and built
        // next.
        page.actionLabel.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        DrawingEditerActivity editor = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        // The editor has finished loading once drawingData is set and loadSubscriber is cleared.
        for (int i = 0; i < 500 && !(editor.drawingData != null && editor.loadSubscriber == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Scene scene = editor.getDrawingView().getLayerManager();
        assertEquals(1080, scene.getWidth());
        assertEquals(1080, scene.getHeight());
        assertEquals(3, scene.layers.size());
        // the page colour at a corner, the circle's colour at its centre (216 + 648 / 2, 129.6 + 324)
        Bitmap drawn = scene.exportBitmap(Bitmap.Config.ARGB_8888, 1080, null);
        assertEquals(0xFFFFFDE7, drawn.getPixel(10, 1060));
        // The y value 129.6 + 324 = 453.6 is read at row 454.
        assertEquals(0xFFF9A825, drawn.getPixel(540, 454));
    }

    /**
     * A signed-in user favourites a poster into a bucket made on the way: the bucket sheet's done
     * asks for a new bucket, and saving it files the poster there.
     */
    @Test
    public void aPosterIsFavouritedIntoANewBucket() throws Exception {
        UserToken token = new UserToken();
        token.uid = 42;
        token.token = "session";
        // Saving a token with uid 42 makes the user signed in, which the bucket flow needs.
        AccountManager.getInstance().saveToken(token);
        PosterBean poster = new PosterBean();
        poster.setId(43);
        poster.setCover("file:///c.png");
        poster.setRatio(100);
        assertTrue(new PosterActionHandler().openPosterDetail(app, null, poster, "分类", 0, 0));
        PosterDetailFragment page = open(shadowOf(app).getNextStartedActivity());
        waitUntil(() -> page.favorView.getVisibility() == View.VISIBLE);

        // A finger where the button is laid out: the first tap takes the page's guide away, the
        // next one is on the button, which shows the poster as not yet favourited.
        tapOnScreen(page.favorView);
        // The button's colour before favouriting, to compare with the colour at the end.
        int notFavourite = shownColour(page.favorView);
        tapOnScreen(page.favorView);
        shadowOf(Looper.getMainLooper()).idle();
        FavorBucketDialogFragment buckets = (FavorBucketDialogFragment) page.getParentFragmentManager().findFragmentByTag(FavorBucketDialogFragment.class.getName());
        // Real 600 ms pauses come before each click on done, both here and in the edit dialog
        // below.
        Thread.sleep(600);
        // Done on the bucket sheet opens FavorBucketEditDialogFragment to name a new bucket.
        buckets.getDialog().findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FavorBucketEditDialogFragment edit = (FavorBucketEditDialogFragment) page.getParentFragmentManager().findFragmentByTag(FavorBucketEditDialogFragment.class.getName());
        edit.nameInput.setText("旅行");
        Thread.sleep(600);
        edit.doneButton.performClick();
        // Saving the bucket files the poster asynchronously, so the local store is polled until
        // poster 43 is a favourite.
        waitUntil(() -> UserDataHelper.getInstance().isTemplateFavorite(43));

        // The first folder returned for argument 1 is the one just made.
        FavorBucketBean bucket = UserDataHelper.getInstance().getFolders(1).get(0);
        assertEquals("旅行", bucket.getName());
        // The folder id is cast to int for the favourites lookup, which must list poster 43 first.
        assertEquals(43, UserDataHelper.getInstance().getTemplateFavorites((int) bucket.getId(), null, 10, 0).get(0).getId());
        assertTrue(page.favorView.isSelected());
        assertNotEquals(notFavourite, shownColour(page.favorView));
    }

    /** Two items that are no poster, shown in one pass, both go, and the posters after them stay. */
    @Test
    public void itemsThatAreNoPosterGoAndThePostersStay() {
        PosterBean first = new PosterBean();
        first.setId(1);
        PosterBean last = new PosterBean();
        last.setId(2);
        PosterDetailFragment.PosterAdapter adapter = new PosterDetailFragment.PosterAdapter(null);
        adapter.getDatas().addAll(Arrays.asList(first, "a", "b", last));
        // A holder around a plain View is enough to drive binding without a RecyclerView.
        ItemCell.ViewHolder holder = new ItemCell.ViewHolder(new View(app));
        // Positions 1 and 2 hold the strings "a" and "b" and are bound one after the other, before
        // anything is removed.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        // Idling runs whatever the binding posted, so the list is checked after it has been
        // applied.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(first, last), adapter.getDatas());
    }

    /**
     * The button's drawable is read through getCurrent for its present state and cast to
     * GradientDrawable, and the default colour of its colour list is returned.
     */
    private static int shownColour(ImageView view) {
        return ((GradientDrawable) view.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /**
     * Polls up to 200 times 20 ms, about 4 s, idling the main looper each time, then asserts the
     * condition so a timeout fails the test.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A poster known only by its id must be fetched; with no server the retry page shows.
     */
    @Test
    public void aPosterKnownOnlyByIdEndsInTheErrorPageWithoutServer() throws Exception {
        // Only the id 7, with category arguments, is given, so the page must fetch the poster.
        PosterDetailFragment page = open(FragmentContainerActivity.createFragmentIntent(app, PosterDetailFragment.class,
                new PosterDetailFragment.ArgsBuilder(7, "分类", null).categoryArgs().build(), false));
        for (int i = 0; i < 500 && !"error".equals(page.statusView.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("error", page.statusView.status());
        // With no poster loaded, the bar holding the action label is hidden.
        assertEquals(View.GONE, ((View) page.actionLabel.getParent()).getVisibility());
    }

    /**
     * Builds the host activity from the intent and idles so that the fragment in R.id.frame is
     * attached before it is returned.
     */
    private static PosterDetailFragment open(Intent intent) {
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PosterDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }
}
