/*
 * Tests the backup sync queue in three ways: a full round trip in which works deleted from the
 * local database come back on the next sync, the worker's draining and counting of queued events,
 * and the refusal of a null event. tearDown signs out and releases the user database, so each test
 * starts with no account and no open helper.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragmentTest.saveWork;
import static cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragmentTest.signInFromTheSettings;
import static cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragmentTest.storedFiles;
import static cn.quavatro.xinyu.ui.setting.page.BackupSettingPageFragmentTest.turnBackupOn;
import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.waitFor;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import java.util.List;

import app.backup.event.ChangeEvent;
import app.account.AccountManager;
import app.backup.event.SyncEvent;
import app.backup.event.SyncItemIdEvent;
import app.config2.UserDataHelper;
import app.design.DesignParser;
import app.drawing.design.Design;
import app.manager.ServiceLocator;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.ui.common.CommonActivity;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class SyncQueueManagerTest {

    @After
    public void tearDown() {
        AccountManager.getInstance().saveToken(null);
        UserDataHelper.release();
    }

    /** A work's design as the editor reads it. */
    private static String design(long work) throws Exception {
        // Parses the stored design JSON and serializes it again with the shared Gson, so two works
        // compare by design content and not by their raw stored text.
        Design design = ServiceLocator.get(DesignParser.class).apply(UserDataHelper.getInstance().getWorkInfo(work).getDesignJson());
        return ServiceLocator.get(Gson.class).toJson(design);
    }

    /** The phone loses its works (its data is cleared); the next sync brings them back. */
    @Test
    public void aWorkGoneFromThePhoneIsBroughtBackFromTheNetDisk() throws Exception {
        // Clears the cached service instances so this test gets fresh ones before the server
        // starts and the user signs in.
        ServiceLocator.instances.clear();
        Server.start();
        CommonActivity settings = signInFromTheSettings(RuntimeEnvironment.getApplication());
        long id = saveWork("m1");
        turnBackupOn(settings);
        assertEquals(1, storedFiles().size());
        String design = design(id);

        SQLiteDatabase db = UserDataHelper.getInstance().getWritableDatabase();
        // Deleting both the works rows and backup_info leaves the phone with neither the work nor
        // any record of having backed it up.
        db.execSQL("DELETE FROM poster_works");
        db.execSQL("DELETE FROM backup_info");
        assertTrue(SyncQueueManager.enqueue(new SyncEvent()));
        // Waits for the static instance to become null, which the test treats as the end of the
        // sync run.
        waitFor(() -> SyncQueueManager.instance == null);

        List<PosterWorksBean> works = UserDataHelper.getInstance().getWorks(1, null, 20, 0);
        assertEquals(1, works.size());
        assertEquals("m1", works.get(0).getMd5());
        assertEquals(design, design(works.get(0).getWorks_id()));
        // The restore uploads nothing new, so the count of stored files stays at 1.
        assertEquals(1, storedFiles().size());
    }

    @Test
    public void workerDrainsTheQueueAndCountsOnlyHandledEvents() throws Exception {
        // The worker is driven directly, without enqueue, so apply drains the queue on the test
        // thread and returns its count.
        SyncQueueManager.SyncQueueWorker worker = new SyncQueueManager().worker;
        worker.offer(new SyncItemIdEvent("a"));
        worker.offer(new ChangeEvent<String>("bad", null) {
            @Override
            public boolean isPersistent() {
                throw new IllegalStateException("broken");
            }
        });
        worker.offer(new SyncItemIdEvent("b"));
        // Signed out, each event is skipped without any request; the broken one is not counted.
        assertEquals(2, (int) worker.apply("start"));
        // Even the event that threw has been removed, so one broken event does not stall the
        // queue.
        assertTrue(worker.queue.isEmpty());
    }

    @Test
    public void nullEventIsNotQueued() {
        assertFalse(SyncQueueManager.enqueue(null));
    }
}
