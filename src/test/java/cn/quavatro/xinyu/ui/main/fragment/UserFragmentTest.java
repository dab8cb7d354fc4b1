package cn.quavatro.xinyu.ui.main.fragment;

import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.feedback.impl.FeedbackPageActivity;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.core.module.download.DownloadService;
import cn.quavatro.core.widget.adapter.recycler.RecyclerDataAdapter;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.ui.common.CommonDataViewActivity;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.feed.audit.FeedDateSubjectAuditActivity;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import cn.quavatro.xinyu.ui.setting.page.PrivacySettingPageFragmentTest;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import app.account.AccountManager;
import app.manager.ServiceLocator;
import resource.ClickGuard;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Test
    public void signedOutShowsTheAppHeaderAndMenus() {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "user", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UserFragment user = (UserFragment) activity.getSupportFragmentManager().findFragmentByTag("user");

        assertEquals(app.getString(R.string.app_name), user.header.nameText.getText().toString());
        assertEquals(app.getString(R.string.app_intro_subtitle), user.header.descText.getText().toString());
        assertEquals(View.GONE, user.header.arrowIcon.getVisibility());
        // The upgrade entry and the manage menu are for signed-in users only.
        assertEquals(View.GONE, user.header.proContainer.getVisibility());
        assertEquals(View.GONE, user.manageMenu.container.getVisibility());
        assertEquals(4, user.worksGrid.getAdapter().getCount());
        assertEquals(8, user.toolsGrid.getAdapter().getCount());
        // Inside the tab's scroll view a grid is as tall as its rows: the second row's last entry is laid out.
        assertTrue(texts(user.toolsGrid).toString(), texts(user.toolsGrid).contains(app.getString(R.string.string_setting_more)));
    }

    @Test
    public void checkUpdateOffersTheNewerVersionOnlyAndItsResultReplacesTheLoadingBanner() throws Exception {
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "user", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UserFragment user = (UserFragment) activity.getSupportFragmentManager().findFragmentByTag("user");
        View screen = activity.getWindow().getDecorView();
        String loading = app.getString(R.string.string_msg_version_check_loading);

        // The installed version is the newest served: no dialog, the app's own message instead.
        user.toolsGrid.performItemClick(null, 1, 1);
        assertTrue(texts(screen).contains(loading));
        waitFor(() -> !texts(screen).contains(loading));
        assertTrue(texts(screen).toString(), texts(screen).contains(app.getString(R.string.string_msg_current_version_is_latest)));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update_dialog"));

        // An older version installed: the newest is offered in the dialog, and the banner is gone.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Thread.sleep(600); // the tap guard's half second
        user.toolsGrid.performItemClick(null, 1, 1);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("update_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_dialog");
        assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).toString(), texts(dialog.getDialog().getWindow().getDecorView()).contains("是否升级到1.0.0版本？"));
        assertFalse(texts(screen).contains(loading));

        // Its button downloads the served package with the download service, which hands it on to be installed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        dialog.getDialog().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        service.onHandleIntent(download);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * 意见反馈 opens the feedback stand-in's page with the signed-in user's nick; its 相册 shows
     * the app's explanation, whose 确定 goes on to the system's permission request.
     */
    @Test
    public void feedbackOpensThePageWithTheNickAndItsAlbumExplainsThePermission() throws Exception {
        UserFragment user = signedInUserTab();

        user.toolsGrid.performItemClick(null, 3, 3);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedbackPageActivity.class.getName(), opened.getComponent().getClassName());
        FeedbackPageActivity page = Robolectric.buildActivity(FeedbackPageActivity.class, opened).setup().get();
        View screen = page.getWindow().getDecorView();
        assertTrue(texts(screen).toString(), texts(screen).contains("用户：" + AccountManager.getInstance().getUserToken().getName()));
        ArrayList<View> album = new ArrayList<>();
        screen.findViewsWithText(album, "相册", View.FIND_VIEWS_WITH_TEXT);
        album.get(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相册权限作用：选择问题照片进行反馈", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Signs in against the server replacement and opens the main screen on the user tab. */
    private static UserFragment signedInUserTab() throws Exception {
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        UserAuthorizeActivityTest.signIn(app);
        MainViewActivity.startWithTag(app, "user", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (UserFragment) activity.getSupportFragmentManager().findFragmentByTag("user");
    }

    /** The tap guard is shared: a tap of the test before must not hold back this test's first one. */
    @Before
    public void releaseTapGuard() {
        ServiceLocator.get(ClickGuard.class).release(null);
    }

    @After
    public void signOut() {
        AccountManager.getInstance().saveToken(null);
    }

    /**
     * A signed-in user holds the permissions the server names: the manage menu offers all four
     * entries. 投稿审核's 待审核 lists the served contributions of that status and opens one in the
     * editor; 全部模板 and 编辑模板 list the templates of their status and open one; 心语审核 opens
     * the audit of the subject chosen.
     */
    @Test
    public void aManagersMenuListsContributionsAndTemplatesAndOpensThem() throws Exception {
        UserFragment user = signedInUserTab();
        assertEquals(View.VISIBLE, user.manageMenu.container.getVisibility());
        assertEquals(4, user.manageMenu.menuGrid.getAdapter().getCount());

        Intent editor = openFirst(user, 3, "0", List.of(7001L, 7002L));
        PosterSource contribution = (PosterSource) editor.getSerializableExtra("source");
        assertEquals("contribute", contribution.getType());
        assertEquals(7001, contribution.getId());
        // its export button publishes it: the design goes as JSON, which the server takes
        DrawingEditerActivity drawing = Robolectric.buildActivity(DrawingEditerActivity.class, editor).setup().get();
        waitFor(() -> drawing.drawingData != null && drawing.loadSubscriber == null);
        ServiceLocator.get(ClickGuard.class).release(null);
        drawing.findViewById(R.id.id_export).performClick();
        waitFor(drawing::isFinishing);
        assertTrue(shadowOf(drawing).getResultIntent().getLongExtra("id", 0) > 0);
        PosterSource template = (PosterSource) openFirst(user, 0, null, List.of(101L, 102L, 103L, 104L, 105L, 106L, 107L, 108L)).getSerializableExtra("source");
        assertEquals(101, template.getId());
        assertEquals(201, ((PosterSource) openFirst(user, 1, null, List.of(201L, 202L)).getSerializableExtra("source")).getId());

        Intent audit = chooseInMenu(user, 2, "3");
        assertEquals(FeedDateSubjectAuditActivity.class.getName(), audit.getComponent().getClassName());
        assertEquals(3L, audit.getLongExtra("sid", 0L));
    }

    /**
     * Taps the manage menu's entry (and the menu row keyed choice), waits for the list it opens to
     * hold the items listed, and taps the first: the editor's intent.
     */
    private static Intent openFirst(UserFragment user, int entry, String choice, List<Long> listed) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonDataViewActivity list = Robolectric.buildActivity(CommonDataViewActivity.class, chooseInMenu(user, entry, choice)).setup().get();
        RecyclerView recycler = list.getDataView().getRecyclerView();
        waitFor(() -> listed.equals(ids(recycler)) && recycler.getChildCount() > 0);
        PrivacySettingPageFragmentTest.tapOnScreen(recycler.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawingEditerActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    /** The ids of the items a data view's list holds (its footer has none). */
    private static List<Long> ids(RecyclerView recycler) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; recycler.getAdapter() != null && i < recycler.getAdapter().getItemCount(); i++) {
            Object item = ((RecyclerDataAdapter<?, ?>) recycler.getAdapter()).getItem(i);
            if (item instanceof BaseBean && ((BaseBean) item).getId() > 0) {
                ids.add(((BaseBean) item).getId());
            }
        }
        return ids;
    }

    private static Intent chooseInMenu(UserFragment user, int entry, String choice) {
        ServiceLocator.get(ClickGuard.class).release(null);
        user.manageMenu.menuGrid.performItemClick(user.manageMenu.menuGrid.getChildAt(entry), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
        if (choice != null) {
            DialogFragment menu = (DialogFragment) user.getParentFragmentManager().findFragmentByTag(ItemMenuDialogFragment.class.getName());
            menu.getDialog().findViewById(R.id.list).findViewWithTag(choice).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
