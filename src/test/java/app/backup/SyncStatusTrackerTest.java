/*
 * Checks the sync tracker's state codes (1 while running, 0 after a clean run, -1 after a failed
 * one) and what it writes to the backup_status preferences. Each test starts from a fresh
 * singleton with a signed-in token and ends signed out.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.AccountManager;
import app.settings.SettingsStore;
import cn.quavatro.core.bean.user.UserToken;

@RunWith(RobolectricTestRunner.class)
public class SyncStatusTrackerTest {

    private SyncStatusTracker tracker;

    @Before
    public void setUp() {
        // Resetting the static instance first makes getInstance build a new tracker, so no run
        // state leaks in from another test.
        SyncStatusTracker.instance = null;
        tracker = SyncStatusTracker.getInstance();
        UserToken token = new UserToken();
        token.uid = 5;
        token.token = "t";
        AccountManager.getInstance().saveToken(token);
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().saveToken(null);
        SyncStatusTracker.instance = null;
    }

    private static SharedPreferences status() {
        return SettingsStore.getPreferences("backup_status");
    }

    @Test
    public void cleanRunStoresItsTime() {
        tracker.startSync("sync");
        assertEquals(1, tracker.getSyncState());
        tracker.startItem("a");
        tracker.finishItem("a");
        tracker.finishSync("sync");
        assertEquals(0, tracker.getSyncState());
        // With true as the default, this passes only if sync_failure was actually written as
        // false.
        assertFalse(status().getBoolean("sync_failure", true));
        assertTrue(status().getLong("sync_at", 0) > 0);
    }

    @Test
    public void itemErrorOrUnfinishedItemMarksTheRunFailed() {
        tracker.startSync("sync");
        tracker.startItem("a");
        // An error on an item fails the run even though the item is finished afterwards.
        tracker.reportItemError("a", "断网");
        tracker.finishItem("a");
        tracker.finishSync("sync");
        assertEquals(-1, tracker.getSyncState());
        assertTrue(status().getBoolean("sync_failure", false));

        // A new run forgets earlier errors; an item never finished still fails it.
        tracker.startSync("sync");
        tracker.startItem("b");
        tracker.finishSync("sync");
        assertEquals(-1, tracker.getSyncState());

        // After signing out the state reads 0 even though the last run failed, so the state
        // depends on the current account.
        AccountManager.getInstance().saveToken(null);
        assertEquals(0, tracker.getSyncState());
    }
}
