/*
 * Exercises the user-data helper singleton on a Robolectric database: saving, listing, recycling
 * and deleting poster works, spotting orphaned backups, reusing a work by md5, ordering update
 * timestamps and finding or creating favourites folders. Every test reaches the helper through
 * db(), and tearDown calls release after each one. The batch helper runs a named BatchAction over
 * work ids and checks that it reports one result per id.
 */
package app.config2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.drawing.design.Design;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.module.bean.favorite.FavorBucketBean;

@RunWith(RobolectricTestRunner.class)
public class UserDataHelperTest {

    @After
    public void tearDown() {
        // Each test counts works and folders from nothing (for example exactly one listed work),
        // so this release after every test is what keeps those counts from carrying over.
        UserDataHelper.release();
    }

    private static UserDataHelper db() {
        return UserDataHelper.getInstance();
    }

    private static void batch(String action, Long... ids) throws Exception {
        // The value from apply must equal the number of ids given, so an action that touches fewer
        // rows fails the calling test here.
        assertEquals(ids.length, (int) new UserDataHelper.BatchAction(action).apply(ids));
    }

    @Test
    public void savedWorkIsListed() {
        // A first argument of 0 creates a new work, and the returned row id must be positive; 8
        // comes back as getId and true as isVip.
        long id = db().saveWorkAuto(0, 1, "file:///c.png", "m1", new Design("n", 1080, 1920), true, false, 8);
        assertTrue(id > 0);
        List<PosterWorksBean> works = db().getWorks(1, null, 20, 0);
        assertEquals(1, works.size());
        PosterWorksBean work = works.get(0);
        assertEquals(id, work.getWorks_id());
        assertEquals(8, work.getId());
        // The ratio is width over height as a truncated percentage: 1080 / 1920 = 0.5625, which
        // gives 56.
        assertEquals(56, work.getRatio());
        assertEquals(1080, work.getW());
        assertEquals("file:///c.png", work.getCover());
        assertTrue(work.isVip());
        assertTrue(db().getLastUpdate(1) > 0);
    }

    @Test
    public void recycledWorkMovesBetweenListsAndIsDeleted() throws Exception {
        long id = db().saveWorkAuto(0, 1, null, "m1", new Design("n", 100, 100), false, false, 0);
        batch("recycle", id);
        // A list argument of 1 gives live works and -1 gives the recycle bin, so the recycled work
        // leaves the first list and shows in the second.
        assertEquals(0, db().getWorks(1, null, 20, 0).size());
        assertEquals(id, db().getWorks(-1, null, 20, 0).get(0).getWorks_id());
        batch("recycle_recover", id);
        assertEquals(id, db().getWorks(1, null, 20, 0).get(0).getWorks_id());
        batch("delete", id);
        // After "delete" the work is gone, so getWork returns null.
        assertNull(db().getWork(id, false));
    }

    @Test
    public void savingIntoADeletedWorkFails() throws Exception {
        long id = db().saveWorkAuto(0, 1, null, "m1", new Design("n", 100, 100), false, false, 0);
        batch("delete", id);
        // Saving into the id of a deleted work returns -1 and does not recreate it.
        assertEquals(-1, db().saveWorkAuto(id, 1, null, "m2", new Design("n", 100, 100), false, false, 0));
    }

    @Test
    public void onlyBackupsOfMissingWorksAreOrphans() {
        long id = db().saveWorkAuto(0, 1, null, "m1", new Design("n", 100, 100), false, false, 0);
        db().saveBackupInfo("design", id, "kept.zip", 1);
        db().saveBackupInfo("design", id + 1, "gone.zip", 2);
        db().saveBackupInfo("spaces", id + 1, "space.zip", 3);
        // Only the "design" backup whose work id has no row is listed, as "type/file"; the
        // "spaces" backup under the same missing id is not.
        assertArrayEquals(new String[]{"design/gone.zip"}, db().getOrphanBackups());
    }

    @Test
    public void sameMd5ReusesWorkAndInvalidDesignSavesNothing() {
        long id = db().savePosterWork(0, null, "same", new Design("a", 100, 200), false, false, 0);
        // The same md5 returns the existing id. The ratio stays at 50 from the first design (100 /
        // 200), while the new id argument 5 replaces 0.
        assertEquals(id, db().savePosterWork(0, null, "same", new Design("b", 300, 100), false, false, 5));
        PosterWorksBean work = db().getWork(id, true);
        assertEquals(50, work.getRatio());
        assertEquals(5, work.getId());
        // A design with zero width, or a null md5 and design, saves nothing and returns -1.
        assertEquals(-1, db().savePosterWork(0, null, "other", new Design("c", 0, 100), false, false, 0));
        assertEquals(-1, db().savePosterWork(0, null, null, null, false, false, 0));
    }

    @Test
    public void updateTimestampsKeepIncreasingWithinASecond() {
        UserDataHelper helper = db();
        // nextTimestamp returns the larger of its argument and the previous result plus one: 100,
        // then 101, then 102 for 50, then 500.
        long first = helper.nextTimestamp(100);
        assertEquals(100, first);
        assertEquals(101, helper.nextTimestamp(100));
        assertEquals(102, helper.nextTimestamp(50));
        assertEquals(500, helper.nextTimestamp(500));
    }

    @Test
    public void existingFolderIsFoundByName() {
        long a = db().getOrCreateFolder(1, "旅行", true);
        long b = db().getOrCreateFolder(1, "节日", false);
        assertTrue(a > 0 && b > a);
        // The same uid and name find the existing folder. A different uid gets a new one, and an
        // empty name gives -1.
        assertEquals(b, db().getOrCreateFolder(1, "节日", false));
        assertTrue(db().getOrCreateFolder(2, "节日", false) > b);
        assertEquals(-1, db().getOrCreateFolder(1, "", true));

        List<FavorBucketBean> folders = db().getFolders(1);
        assertEquals(2, folders.size());
        assertEquals("节日", folders.get(0).getName());
        // Uid 0 lists all three folders across both uids, while uid 1 lists its two, with the
        // later-created one first.
        assertEquals(3, db().getFolders(0).size());
    }
}
