/*
 * Robolectric tests of SlicerRecordDb. They cover saving slice records (a thumbnail plus paired
 * part paths and Uris), listing them newest first in pages, deleting them by id, and keeping them
 * apart per logged-in user through the token saved in AccountManager. Each test builds its own
 * SlicerRecordDb and closes it afterwards.
 */
package slicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account.AccountManager;
import cn.quavatro.core.bean.user.UserToken;
import slicerbean.SlicerRecord;

@RunWith(RobolectricTestRunner.class)
public class SlicerRecordDbTest {

    private SlicerRecordDb db;

    @Before
    public void setUp() {
        db = new SlicerRecordDb();
    }

    @After
    public void tearDown() {
        db.close();
        // AccountManager is a singleton and outlives the test, so the token that login sets is
        // cleared here to keep later tests logged out.
        AccountManager.getInstance().saveToken(null);
    }

    /**
     * Stores a token carrying the given uid; the paging test shows that the database then reports
     * this uid as getCurrentUid.
     */
    private static void login(long uid) {
        UserToken token = new UserToken();
        token.uid = uid;
        token.token = "t";
        AccountManager.getInstance().saveToken(token);
    }

    @Test
    public void savedRecordIsListedNewestFirstAndDeleted() {
        assertTrue(db.saveRecord(0.75f, "/thumb/a.jpg", Arrays.asList("/a1.jpg", "/a2.jpg"), Arrays.asList("content://m/1", "content://m/2")));
        assertTrue(db.saveRecord(1.3333f, "/thumb/b.jpg", Arrays.asList("/b1.jpg"), Arrays.asList("content://m/3")));
        List<SlicerRecord> records = db.queryRecords(20, 0);
        assertEquals(2, records.size());
        SlicerRecord newest = records.get(0);
        assertEquals("/thumb/b.jpg", newest.getThumb());
        // The ratio is stored as a whole number, a hundred times the saved float: 1.3333 comes
        // back as 133 and 0.75 as 75.
        assertEquals(133, newest.getRatio());
        SlicerRecord first = records.get(1);
        assertEquals(75, first.getRatio());
        assertEquals(Arrays.asList("/a1.jpg", "/a2.jpg"), first.getParts());
        assertEquals(Arrays.asList("content://m/1", "content://m/2"), first.getUris());

        assertTrue(db.deleteRecord(newest.getId()));
        // A second delete of the same id returns false, so the result tells whether a row was
        // actually removed.
        assertFalse(db.deleteRecord(newest.getId()));
        assertEquals(1, db.queryRecords(20, 0).size());
    }

    @Test
    public void unpairedOrThumblessRecordsAreNotSaved() {
        // An empty thumbnail, more parts than Uris, or a null parts list each make saveRecord
        // return false and store nothing.
        assertFalse(db.saveRecord(1f, "", Arrays.asList("a"), Arrays.asList("u")));
        assertFalse(db.saveRecord(1f, "t", Arrays.asList("a", "b"), Arrays.asList("u")));
        assertFalse(db.saveRecord(1f, "t", null, new ArrayList<>()));
        assertTrue(db.queryRecords(20, 0).isEmpty());
    }

    @Test
    public void recordsArePagedAndKeptPerUser() {
        for (int i = 0; i < 5; i++) {
            db.saveRecord(1f, "t" + i, Arrays.asList("p"), Arrays.asList("u"));
        }
        // Newest first, the records run t4, t3, t2, t1, t0. Size 2 at page 2 skips four rows and
        // leaves only t0, so the second argument counts pages, not rows; page 0 holds t4 and t3.
        List<SlicerRecord> page = db.queryRecords(2, 2);
        assertEquals(1, page.size());
        assertEquals("t0", page.get(0).getThumb());
        assertEquals("t3", db.queryRecords(2, 0).get(1).getThumb());

        login(42);
        assertEquals(42, db.getCurrentUid());
        // After login as uid 42, the five records saved with no token are not listed.
        assertTrue(db.queryRecords(20, 0).isEmpty());
        db.saveRecord(2f, "mine", Arrays.asList("p"), Arrays.asList("u"));
        assertEquals("mine", db.queryRecords(20, 0).get(0).getThumb());
        AccountManager.getInstance().saveToken(null);
        // Clearing the token brings back exactly the five earlier records without "mine", so
        // listing filters by the current uid and deletes nothing.
        assertEquals(5, db.queryRecords(20, 0).size());
    }
}
