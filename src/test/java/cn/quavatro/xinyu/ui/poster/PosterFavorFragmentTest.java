/*
 * Robolectric tests of the favourites page. Each test seeds favourites and folders through
 * UserDataHelper, or through a sign-in sync against the local Server. It then opens the page with
 * open() and polls the StatusRefreshLayout with waitFor until it reads "empty" or "" (content
 * shown). Only then does it check the list's "data" group, the header title, the bucket popup and
 * the item menus. ServiceLocator is cleared before each test, and the token, MemberManager and
 * UserDataHelper are reset after it.
 */
package cn.quavatro.xinyu.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import app.config2.UserDataHelper;
import app.manager.ServiceLocator;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.ui.dialog.favor.FavorBucketEditDialogFragment;
import favor.FavorBucketPopup;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.main.fragment.UserFragment;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import membership.MemberManager;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class PosterFavorFragmentTest {

    /**
     * Runs before every test and clears ServiceLocator, so services registered by an earlier test
     * are not reused.
     */
    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    /**
     * Runs after every test: drops the saved token, destroys MemberManager and releases
     * UserDataHelper, so the next test starts signed out with a newly obtained helper.
     */
    @After
    public void tearDown() {
        AccountManager.getInstance().saveToken(null);
        MemberManager.destroy();
        UserDataHelper.release();
    }

    /**
     * With nothing saved, the page settles on "empty". The header then names all favourites,
     * followed by a space and the down-arrow icon string.
     */
    @Test
    public void withoutFavouritesTheEmptyPageShowsUnderTheAllTitle() throws Exception {
        PosterFavorFragment favor = open();
        StatusRefreshLayout status = favor.getView().findViewById(R.id.refreshLayout);
        // waitFor gives up silently after 200 rounds of about 20 ms, so on a timeout it is the
        // assertion that follows which fails.
        waitFor(status, "empty");
        assertEquals("empty", status.status());
        assertEquals("暂无收藏", ((TextView) status.findViewById(R.id.title)).getText().toString());
        assertEquals("全部收藏 " + favor.getString(R.string.icon_common_more_down), favor.presenter.getTitleView().getText().toString());
    }

    /**
     * A favourite saved before the page opens becomes the first entry of the list's "data" group.
     */
    @Test
    public void aSavedFavouriteIsListed() throws Exception {
        PosterBean poster = new PosterBean();
        poster.setId(42);
        poster.setCover("file:///c.png");
        poster.setRatio(100);
        UserDataHelper.getInstance().saveTemplateFavorite(0, poster);
        PosterFavorFragment favor = open();
        StatusRefreshLayout status = favor.getView().findViewById(R.id.refreshLayout);
        // An empty status string is the layout's state once content is shown.
        waitFor(status, "");
        assertEquals("", status.status());
        assertEquals(42, ((PosterBean) favor.getDataView().getCellAdapter().getGroup("data").get(0)).getId());
    }

    /**
     * The title lists the buckets; a picked bucket shows its favourites alone, its menu renames it,
     * and a favourite's own menu removes it.
     */
    @Test
    public void aBucketIsPickedRenamedAndItsFavouriteRemoved() throws Exception {
        // The folder id comes back as a long and is narrowed to int, because saveTemplateFavorite
        // takes an int folder.
        long travel = UserDataHelper.getInstance().getOrCreateFolder(1, "旅行", true);
        PosterBean poster = new PosterBean();
        poster.setId(42);
        poster.setCover("file:///c.png");
        poster.setRatio(100);
        UserDataHelper.getInstance().saveTemplateFavorite((int) travel, poster);
        // The same bean, now with id 43, is saved to folder 0, so the full list holds two
        // favourites: 42 in 旅行 and 43 outside it.
        poster.setId(43);
        UserDataHelper.getInstance().saveTemplateFavorite(0, poster);
        PosterFavorFragment favor = open();
        StatusRefreshLayout status = favor.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "");
        assertEquals(2, favor.getDataView().getCellAdapter().getGroup("data").size());

        Thread.sleep(600);
        // Tapping the title opens the bucket popup, which Robolectric reports as the application's
        // latest popup window.
        favor.presenter.getTitleView().performClick();
        FavorBucketPopup popup = (FavorBucketPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Polls for up to 200 × 20 ms until the popup's adapter holds at least three entries.
        // Position 2, picked below, is then the third entry, and the title check shows it is 旅行.
        for (int i = 0; i < 200 && popup.adapter.getCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(600);
        popup.onItemClick(null, null, 2, 0);
        assertEquals("旅行 " + favor.getString(R.string.icon_common_more_down), favor.presenter.getTitleView().getText().toString());
        waitFor(status, "");
        // Inside 旅行 only favourite 42 is listed; 43 lives in folder 0.
        assertEquals(1, favor.getDataView().getCellAdapter().getGroup("data").size());
        assertEquals(42, ((PosterBean) favor.getDataView().getCellAdapter().getGroup("data").get(0)).getId());

        Thread.sleep(600);
        // The batch button opens the bucket's item menu, and its "edit" entry opens the rename
        // dialog, found by its class-name tag.
        favor.getView().findViewById(R.id.batch).performClick();
        pick(favor, "edit");
        FavorBucketEditDialogFragment edit = (FavorBucketEditDialogFragment) favor.getParentFragmentManager().findFragmentByTag(FavorBucketEditDialogFragment.class.getName());
        edit.nameInput.setText("远方");
        Thread.sleep(600);
        edit.doneButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("远方 " + favor.getString(R.string.icon_common_more_down), favor.presenter.getTitleView().getText().toString());
        // 旅行 is the only folder created, so index 0 of getFolders(1) is the renamed one.
        assertEquals("远方", UserDataHelper.getInstance().getFolders(1).get(0).getName());
        waitFor(status, "");

        Thread.sleep(600);
        // The tap goes to the list itself (the page's one-time guide masks the window), at the
        // screen point of the favourite's "more" button.
        RecyclerView list = favor.getDataView().getContentView();
        // more receives the button's screen position and origin the list's. offsetLocation
        // subtracts origin, turning the point into list coordinates 2 px inside the button's
        // corner. For example, a button at (300, 500) on a list at (0, 200) gives (302, 302).
        int[] more = new int[2], origin = new int[2];
        list.getChildAt(0).findViewById(R.id.more).getLocationOnScreen(more);
        list.getLocationOnScreen(origin);
        // DOWN and UP share one down time and event time, which makes a tap of zero length.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, more[0] + 2, more[1] + 2, 0);
            event.offsetLocation(-origin[0], -origin[1]);
            list.dispatchTouchEvent(event);
        }
        // The favourite's own menu removes it. 42 was the only favourite in 远方, so the page falls
        // back to "empty".
        pick(favor, "remove");
        waitFor(status, "empty");
        assertFalse(UserDataHelper.getInstance().isTemplateFavorite(42));
    }

    /**
     * A signed-in user's favourite comes back from the favourites sync at the next sign-in, and its
     * cell shows its cover at the template's ratio (a square).
     */
    @Test
    public void aFavouriteBackFromTheSyncShowsItsCover() throws Exception {
        // The local Server answers the sign-in and the favourites sync. A sync time above 0 marks
        // the first sync as done.
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        UserAuthorizeActivityTest.signIn(app);
        long uid = AccountManager.getInstance().getUid();
        UserAuthorizeActivityTest.waitFor(() -> UserDataHelper.getInstance().getSyncTime(uid) > 0);
        long firstSync = UserDataHelper.getInstance().getSyncTime(uid);
        // Made a moment after that sync, as a user does.
        Thread.sleep(1100);
        PosterBean poster = new PosterBean();
        poster.setId(105);
        UserDataHelper.getInstance().saveTemplateFavorite(0, poster);
        AccountManager.getInstance().logout();
        UserAuthorizeActivityTest.signIn(app);
        // Waits for a sync time later than the first one, which is the sync that follows the
        // second sign-in.
        UserAuthorizeActivityTest.waitFor(() -> UserDataHelper.getInstance().getSyncTime(uid) > firstSync);

        PosterFavorFragment favor = open();
        waitFor(favor.getView().findViewById(R.id.refreshLayout), "");
        // The first child of the first list cell is taken as the cover view.
        View cover = ((ViewGroup) favor.getDataView().getContentView().getChildAt(0)).getChildAt(0);
        // A width above 0 shows the cover was laid out; equal width and height make it square.
        assertTrue(cover.getWidth() > 0);
        assertEquals(cover.getWidth(), cover.getHeight());
    }

    /**
     * Idles first so the menu dialog is shown. It then clicks the row tagged with the action and
     * idles again so the click's work runs.
     */
    private static void pick(PosterFavorFragment favor, String action) {
        shadowOf(Looper.getMainLooper()).idle();
        ItemMenuDialogFragment menu = (ItemMenuDialogFragment) favor.getParentFragmentManager().findFragmentByTag(ItemMenuDialogFragment.class.getName());
        menu.getDialog().findViewById(R.id.list).findViewWithTag(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * openFavorPage only starts an activity on the application, so the started intent is taken
     * back and FragmentContainerActivity is built from it. An empty UserToken is passed, and the
     * fragment is read from R.id.frame after idling.
     */
    private static PosterFavorFragment open() {
        Application app = RuntimeEnvironment.getApplication();
        UserFragment.openFavorPage(app, null, new UserToken());
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PosterFavorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Polls up to 200 times, sleeping 20 ms and draining the main looper each round, and returns
     * as soon as the status equals state or the rounds run out.
     */
    private static void waitFor(StatusRefreshLayout status, String state) throws InterruptedException {
        for (int i = 0; i < 200 && !state.equals(status.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
