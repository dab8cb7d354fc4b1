/*
 * Robolectric tests of the works tab inside MainViewActivity. Each test saves works through
 * saveWorkAuto, opens the tab with openWorksTab and polls its status layout before acting. Taps go
 * through the window at a view's centre (tapCentre), and menu actions go through each cell's
 * "more" sheet (chooseFromMenu). Editors are built from the intents the main activity starts
 * (openEditor), with their results handed back by hand. The backup and export tests also start the
 * local Server, and the backup test signs in using helpers from BackupSettingPageFragmentTest.
 */
package cn.quavatro.xinyu.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragmentTest.signInFromTheSettings;
import static cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragmentTest.storedFiles;
import static cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragmentTest.turnBackupOn;
import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.shows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import app.account.AccountManager;
import app.config2.UserDataHelper;
import app.drawing.callback.DialogTextCallback;
import app.drawing.design.Design;
import app.manager.ServiceLocator;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.dialog.DrawingExportQualityDialogFragment;
import cn.quavatro.xinyu.module.drawing.dialog.DrawingSizeDialogFragment;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.ui.common.fragment.PosterExportFragment;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivityTest;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import cn.quavatro.xinyu.ui.main.fragment.UserFragment;
import cn.quavatro.xinyu.ui.setting.page.PrivacySettingPageFragmentTest;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest;
import server.Server;

/**
 * The qualifiers give every test the same screen size, and the taps made at screen points rely on
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PosterWorksFragmentTest {

    /**
     * After each test the token is dropped and UserDataHelper is released, so works saved here do
     * not reach the next test.
     */
    @After
    public void tearDown() {
        AccountManager.getInstance().saveToken(null);
        UserDataHelper.release();
    }

    /**
     * With no works, the tab shows its empty page: the no-works title plus a 开始设计 button.
     */
    @Test
    public void worksTabWithoutWorksShowsTheEmptyPage() throws Exception {
        PosterWorksFragment works = openWorksTab();
        StatusRefreshLayout status = works.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "empty");

        assertEquals("empty", status.status());
        assertEquals("暂无作品", ((TextView) status.findViewById(R.id.title)).getText().toString());
        assertEquals("开始设计", ((TextView) status.findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void aSavedWorkIsListed() throws Exception {
        // saveWorkAuto returns the new work's id, which the first listed bean must carry as
        // works_id.
        long id = UserDataHelper.getInstance().saveWorkAuto(0, 1, "file:///c.png", "m1", new Design("n", 1080, 1920), false, false, 8);
        PosterWorksFragment works = openWorksTab();
        StatusRefreshLayout status = works.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "");

        assertEquals("", status.status());
        assertEquals(id, ((PosterWorksBean) works.getDataView().getCellAdapter().getGroup("data").get(0)).getWorks_id());
    }

    @Test
    public void aSignOutAfterAPluginPageResetTheCoreReloadsTheWorks() throws Exception {
        PosterWorksFragment works = openWorksTab();
        StatusRefreshLayout status = works.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "empty");
        // The puzzle page resets core state as it opens, while this tab stays open below it.
        App.getInstance().init();
        UserDataHelper.getInstance().saveWorkAuto(0, 1, "file:///c.png", "m1", new Design("n", 1080, 1920), false, false, 8);

        // Signing out is what must trigger the reload, moving the tab from "empty" to "".
        AccountManager.getInstance().logout();
        waitFor(status, "");

        assertEquals("", status.status());
    }

    /** A work whose picture does not fit in the net disk's free space: its backup fails, and the works tab says so. */
    @Test
    public void aWorkTooBigForTheNetDiskShowsTheBackupError() throws Exception {
        // Clears ServiceLocator's instances, starts the Server and signs in from the settings
        // before turning backup on, so the backup runs against the local net disk.
        ServiceLocator.instances.clear();
        Server.start();
        turnBackupOn(signInFromTheSettings(RuntimeEnvironment.getApplication()));
        PosterWorksFragment works = openWorksTab();
        // 5 << 20 is 5,242,880 bytes, more than the 4M quota the backup page test reads. The fixed
        // seed 1 gives the same bytes on every run.
        byte[] picture = new byte[5 << 20];
        new Random(1).nextBytes(picture);
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        Files.write(cover.toPath(), picture);

        UserDataHelper.getInstance().saveWorkAuto(0, 1, cover.toURI().toString(), "big", new Design("n", 1080, 1920), false, false, 8);

        // The tab must first show the retry message and then the 备份失败 label, with no file stored
        // on the net disk.
        UserAuthorizeActivityTest.waitFor(() -> shows(works.getActivity().getWindow().getDecorView(), "备份时出现错误，请稍后重试"));
        assertTrue(shows(works.getActivity().getWindow().getDecorView(), "备份失败"));
        assertEquals(0, storedFiles().size());
    }

    @Test
    public void aPosterMadeInTheEditorIsListedAndReopensWithItsLayers() throws Exception {
        PosterWorksFragment works = openWorksTab();
        StatusRefreshLayout status = works.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "empty");
        Thread.sleep(600);
        // The empty page's button opens the size dialog. Picking the square size and submitting
        // starts the editor for a result.
        status.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DrawingSizeDialogFragment size = (DrawingSizeDialogFragment) works.getParentFragmentManager().findFragmentByTag(DrawingSizeDialogFragment.class.getName());
        size.getView().findViewById(R.id.id_new_drawing_square).performClick();
        size.getView().findViewById(R.id.submit).performClick();
        ShadowActivity main = shadowOf(works.getActivity());
        ShadowActivity.IntentForResult started = main.getNextStartedActivityForResult();
        DrawingEditerActivity editor = openEditor(started.intent);
        // The square choice gives the editor a layer manager whose width equals its height.
        assertEquals(editor.getDrawingView().getLayerManager().getWidth(), editor.getDrawingView().getLayerManager().getHeight());
        // Each DialogTextCallback result adds one text layer, so the saved work has two.
        new DialogTextCallback(editor.getDrawingView()).onResult("你好");
        new DialogTextCallback(editor.getDrawingView()).onResult("世界");

        Thread.sleep(600);
        editor.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialogFragment prompt = (ConfirmDialogFragment) editor.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName());
        // Confirming the prompt on back saves the work and finishes the editor.
        prompt.getView().findViewById(R.id.submit).performClick();
        DrawingEditerActivityTest.waitFor(editor::isFinishing);
        // Robolectric does not deliver results between activities, so the editor's result is
        // handed back to the main activity by hand; only then does the tab reload.
        main.receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(status, "");

        PosterWorksBean work = (PosterWorksBean) works.getDataView().getCellAdapter().getGroup("data").get(0);
        assertTrue(work.getCover().endsWith(".jpg"));
        // Tapping the work's cell starts the editor again, and the reopened design must still hold
        // both text layers.
        tapCentre(cellOf(works, 0));
        DrawingEditerActivity reopened = openEditor(main.getNextStartedActivityForResult().intent);
        assertEquals(2, reopened.getDrawingView().getLayerManager().getLayerCount());
    }

    @Test
    public void theWorkMenuCopiesAndRecyclesAWork() throws Exception {
        UserDataHelper.getInstance().saveWorkAuto(0, 1, "file:///c.png", "m1", new Design("n", 1080, 1920), false, false, 8);
        PosterWorksFragment works = openWorksTab();
        StatusRefreshLayout status = works.getView().findViewById(R.id.refreshLayout);
        waitFor(status, "");

        chooseFromMenu(works, "copy");
        assertEquals(2, works.getDataView().getCellAdapter().getGroup("data").size());
        // getWorks with 1 must match the tab's count, so the copy and the recycle both reach
        // storage and not only the list.
        assertEquals(2, UserDataHelper.getInstance().getWorks(1, null, 20, 0).size());
        chooseFromMenu(works, "recycle");
        assertEquals(1, works.getDataView().getCellAdapter().getGroup("data").size());
        assertEquals(1, UserDataHelper.getInstance().getWorks(1, null, 20, 0).size());
        // The query with -1 finds the one recycled work.
        assertEquals(1, UserDataHelper.getInstance().getWorks(-1, null, 20, 0).size());
    }

    /** 我的 → 回收站 → 恢复: the 作品 tab, chosen again, is made anew and lists the work restored. */
    @Test
    public void aWorkRestoredFromTheRecycleBinIsListedWhenTheWorksTabIsChosenAgain() throws Exception {
        UserDataHelper.getInstance().saveWorkAuto(0, 1, "file:///c.png", "m1", new Design("n", 1080, 1920), false, false, 8);
        long recycled = UserDataHelper.getInstance().saveWorkAuto(0, 1, "file:///d.png", "m2", new Design("n", 1080, 1920), false, false, 8);
        // The second work is deleted with true before the tab opens, so the tab starts with one
        // work listed.
        UserDataHelper.getInstance().deleteWork(recycled, true);
        PosterWorksFragment works = openWorksTab();
        waitFor(works.getView().findViewById(R.id.refreshLayout), "");
        MainViewActivity main = (MainViewActivity) works.getActivity();

        // Switching to 我的 creates UserFragment, whose grid item at position 2 opens the recycle
        // bin under the tag "user_recycle".
        main.tabHostLayout.selectTab("user");
        shadowOf(Looper.getMainLooper()).idle();
        // The first visit's guide over 我的 goes with a tap.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The guide is taken as the decor view's last child.
        tapCentre(decor.getChildAt(decor.getChildCount() - 1));
        ((UserFragment) main.getSupportFragmentManager().findFragmentByTag("user")).worksGrid.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        PosterWorksFragment bin = (PosterWorksFragment) main.getSupportFragmentManager().findFragmentByTag("user_recycle");
        waitFor(bin.getView().findViewById(R.id.refreshLayout), "");
        // Recovering from the bin's menu restores the work while the works tab sits unselected.
        chooseFromMenu(bin, "recycle_recover");
        main.tabHostLayout.selectTab("works");
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing 作品 again must show both works: the one never deleted and the restored one.
        waitFor(works.getView().findViewById(R.id.refreshLayout), "");

        assertEquals(2, works.getDataView().getCellAdapter().getGroup("data").size());
    }

    /** 导出 from the work's menu, at the offered size, saves the picture and opens the page that shows and shares it. */
    @Test
    public void theWorkMenuExportsAWork() throws Exception {
        Server.start();
        // The permission is granted so the export can save the picture to the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        UserDataHelper.getInstance().saveWorkAuto(0, 1, "file:///c.png", "m1", new Design("n", 1080, 1920), false, false, 8);
        PosterWorksFragment works = openWorksTab();
        waitFor(works.getView().findViewById(R.id.refreshLayout), "");

        // The export entry opens the quality dialog, found by its class-name tag; its submit
        // starts the export.
        chooseFromMenu(works, "export");
        DrawingExportQualityDialogFragment quality = (DrawingExportQualityDialogFragment) works.getParentFragmentManager()
                .findFragmentByTag(DrawingExportQualityDialogFragment.class.getName());
        Thread.sleep(600);
        quality.getDialog().findViewById(R.id.submit).performClick();
        // The one-slot array lets the lambda keep what it finds. The || stops the polling once an
        // intent is held, because getNextStartedActivity removes each intent it returns.
        Intent[] shown = new Intent[1];
        UserAuthorizeActivityTest.waitFor(() -> shown[0] != null || (shown[0] = shadowOf(works.getActivity()).getNextStartedActivity()) != null);
        // The started activity carries the page to show in its "cls" extra, which must be
        // PosterExportFragment.
        assertEquals(PosterExportFragment.class, shown[0].getSerializableExtra("cls"));
    }

    /** Taps the first work's "more" button and picks the action from the sheet it opens. */
    private static void chooseFromMenu(PosterWorksFragment works, String action) throws InterruptedException {
        // The pause comes before the tap on the "more" button; the sheet is then found by its
        // class-name tag.
        Thread.sleep(600);
        tapCentre(cellOf(works, 0).findViewById(R.id.more));
        ItemMenuDialogFragment menu = (ItemMenuDialogFragment) works.getParentFragmentManager().findFragmentByTag(ItemMenuDialogFragment.class.getName());
        menu.getDialog().findViewById(R.id.list).findViewWithTag(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's view of the index-th work (the list starts with a "my space" row). */
    private static View cellOf(PosterWorksFragment works, int index) {
        RecyclerView list = works.getDataView().getContentView();
        // Lets 100 ms of main-looper time pass so the list is laid out before its children are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Object work = works.getDataView().getCellAdapter().getGroup("data").get(index);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Cells are matched by identity with the adapter item, because the "my space" row
            // shifts adapter positions away from data indexes. If the work has no attached child,
            // null is returned.
            if (works.getDataView().getCellAdapter().getItem(list.getChildViewHolder(child).getAdapterPosition()) == work) {
                return child;
            }
        }
        return null;
    }

    /** A tap on the screen, through the window, at the middle of the view. */
    private static void tapCentre(View view) {
        // The tap goes through PrivacySettingPageFragmentTest.tapOnScreen; idling afterwards runs
        // whatever the tap started.
        PrivacySettingPageFragmentTest.tapOnScreen(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DrawingEditerActivity openEditor(Intent intent) throws Exception {
        DrawingEditerActivity editor = Robolectric.buildActivity(DrawingEditerActivity.class, intent).setup().get();
        // The editor loads its design asynchronously and is ready once drawingData is set and
        // loadSubscriber is cleared.
        DrawingEditerActivityTest.waitFor(() -> editor.drawingData != null && editor.loadSubscriber == null);
        return editor;
    }

    private static PosterWorksFragment openWorksTab() {
        Application app = RuntimeEnvironment.getApplication();
        // startWithTag starts MainViewActivity on the "works" tab. The intent it started is taken
        // back to build the activity, whose tab fragment is found by that tag.
        MainViewActivity.startWithTag(app, "works", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        return (PosterWorksFragment) activity.getSupportFragmentManager().findFragmentByTag("works");
    }

    /**
     * Polls up to 200 × 20 ms, draining the main looper each round, and returns on the matching
     * status or when the rounds run out.
     */
    private static void waitFor(StatusRefreshLayout status, String state) throws InterruptedException {
        for (int i = 0; i < 200 && !state.equals(status.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
