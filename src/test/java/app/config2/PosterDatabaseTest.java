/*
 * Tests the poster database: saving and updating works by type, moving them between works, recycle
 * bin and drafts through batch actions, the rules for duplicate and empty inserts, paging by
 * update time, the template cache and stored urls. Each test closes the singleton so the next one
 * opens a fresh instance.
 */
package app.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import app.expiring.ExpiringValue;
import cn.quavatro.xinyu.module.bean.PosterBean;
import cn.quavatro.xinyu.module.bean.poster.PosterDataBean;

@RunWith(RobolectricTestRunner.class)
public class PosterDatabaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        PosterDatabase.closeInstance();
    }

    private static PosterDatabase db() {
        return PosterDatabase.getInstance();
    }

    private static int recycle(String action, Long... ids) throws Exception {
        // Runs one batch action by name on the given ids and returns how many rows it changed.
        return new PosterDatabase.PosterBatchOps.BatchAction(action).apply(ids);
    }

    @Test
    public void savedWorkIsListedAsDraft() {
        // An id of 0 creates a new row; the final false saves it as a draft, listed under type 0.
        long id = db().saveWork(0, 7, 0.75f, null, "{\"n\":\"a\"}", "m1", false);
        assertTrue(id > 0);
        List<PosterBean> drafts = db().getWorksByType(0, null, 20, 0);
        assertEquals(1, drafts.size());
        PosterBean draft = drafts.get(0);
        assertEquals(id, draft.getId());
        assertEquals("did", draft.getType());
        assertEquals(7, draft.getParam());
        // The ratio 0.75 is stored as the whole percentage 75.
        assertEquals(75, draft.getRatio());
        assertEquals("{\"n\":\"a\"}", draft.getData());
        assertEquals(0, db().getWorksByType(1, null, 20, 0).size());
    }

    @Test
    public void recycledWorkMovesToRecycleBinAndBack() throws Exception {
        long id = db().saveWork(0, 0, 1f, null, "{}", "m1", true);
        assertEquals(1, recycle("works", id));
        // A recycled work can no longer be found by id among the works.
        assertNull(db().getWorkById(id));
        List<PosterBean> bin = db().getRecycleBeans(null, 20, 0);
        assertEquals(1, bin.size());
        assertEquals(id, bin.get(0).getId());

        assertEquals(1, recycle("recover", id));
        assertEquals(0, db().getRecycleBeans(null, 20, 0).size());
        // Recover puts it back as a saved work, since it was saved with true, and its data is
        // unchanged.
        assertTrue(db().isTypeOneWork(id));
        assertEquals("{}", db().getWorkData(id));

        assertEquals(1, recycle("works", id));
        // Recycle on the bin deletes for good; the unknown id 999 is skipped, so the count is 1
        // and the bin ends up empty.
        assertEquals(1, recycle("recycle", id, 999L));
        assertEquals(0, db().count("poster_recycle", null));
    }

    @Test
    public void sameMd5IsSavedOnceAndEmptyDataIsNotSaved() {
        long id = db().insertWork(0, 1, 1f, null, "{\"v\":1}", "same");
        // A second insert with the same md5 and type returns the first id and keeps the first
        // data.
        assertEquals(id, db().insertWork(0, 2, 0.5f, null, "{\"v\":2}", "same"));
        assertEquals("{\"v\":1}", db().getWorkData(id));
        // The same md5 under another type (first argument 1) makes a new row.
        assertTrue(db().insertWork(1, 2, 0.5f, null, "{\"v\":2}", "same") != id);
        // Empty or null data is refused with -1.
        assertEquals(-1, db().insertWork(0, 1, 1f, null, "", "other"));
        assertEquals(-1, db().insertWork(0, 1, 1f, null, null, null));
    }

    @Test
    public void updateLeavesUnsetFieldsAlone() {
        long id = db().saveWork(0, 5, 0.5f, "file:///c.png", "{\"v\":1}", "m", false);
        // The values -1, -1f and null leave fields unchanged; only the true flag takes effect, and
        // it changes the reported type to udid.
        assertEquals(id, db().saveWork(id, -1, -1f, null, null, null, true));
        PosterBean work = db().findWork(id, true, true);
        assertEquals(5, work.getParam());
        assertEquals(50, work.getRatio());
        assertEquals("file:///c.png", work.getCover());
        assertEquals("{\"v\":1}", work.getData());
        assertEquals("udid", work.getType());
    }

    @Test
    public void permanentDeleteRemovesCoverOnlyWhenNoOtherWorkSharesIt() throws Exception {
        File cover = tmp.newFile("cover.png");
        String uri = cover.toURI().toString();
        long draft = db().saveWork(0, 0, 1f, uri, "{}", "m", false);
        long saved = db().saveWork(0, 0, 1f, uri, "{}", "m", true);
        assertTrue(saved != draft);

        // Deleting the draft keeps the cover because the saved work still uses it; deleting the
        // last work that uses it removes the file.
        assertEquals(1, recycle("drafts", draft));
        assertTrue(cover.exists());
        assertEquals(1, recycle("drafts", saved));
        assertFalse(cover.exists());
    }

    @Test
    public void restoringMissingRecycleRowChangesNothing() throws Exception {
        long id = db().saveWork(0, 0, 1f, null, "{}", "m", false);
        // Recover with no recycle row returns 0 and leaves the work as it was; an unknown action
        // and an empty id list also change nothing.
        assertEquals(0, recycle("recover", id));
        assertEquals("{}", db().getWorkData(id));
        assertEquals(0, recycle("unknown", id));
        assertEquals(0, recycle("works"));
    }

    @Test
    public void pagingAfterTimestampStartsFromFirstOlderRow() {
        long a = db().insertWork(0, 0, 1f, null, "{}", "a");
        long b = db().insertWork(0, 0, 1f, null, "{}", "b");
        db().getWritableDatabase().execSQL("UPDATE poster_works SET update_at=100 WHERE _id=" + a);
        db().getWritableDatabase().execSQL("UPDATE poster_works SET update_at=200 WHERE _id=" + b);
        // Pages run newest first: update_at 200 on page 0, then 100 on page 1.
        assertEquals(b, db().getWorksByType(0, null, 1, 0).get(0).getId());
        assertEquals(a, db().getWorksByType(0, null, 1, 1).get(0).getId());
        // With "after" the page number is ignored.
        List<PosterBean> older = db().getWorksByType(0, "200", 1, 5);
        assertEquals(1, older.size());
        assertEquals(a, older.get(0).getId());
    }

    @Test
    public void templateCacheIsFreshForSameMd5AndReplacedPerTemplate() {
        assertTrue(db().saveTemplateCache(null, 9, "x", "{\"a\":1}"));
        assertTrue(db().saveTemplateCache("tid", 9, "y", "{\"a\":2}"));
        // Both saves are for type 9, and only one row remains because the second replaces the
        // first.
        assertEquals(1, db().count("poster_template_cache", null));

        // The same md5 gives an expiry of 0, which counts as fresh; a different md5 gives a
        // positive expiry; and a type with no cache gives null.
        ExpiringValue<String> same = db().getTemplateCache(9, "", "y");
        assertEquals("{\"a\":2}", same.getValue());
        assertEquals(0, same.getExpireAt());
        ExpiringValue<String> other = db().getTemplateCache(9, "tid", "x");
        assertTrue(other.getExpireAt() > 0);
        assertNull(db().getTemplateCache(9, "urid", "y"));
        // Id 0 is refused.
        assertFalse(db().saveTemplateCache("tid", 0, "y", "{}"));
        assertTrue(db().deleteTemplate(9, null));
        // The second delete finds nothing and returns false.
        assertFalse(db().deleteTemplate(9, null));
    }

    @Test
    public void posterDataComesFromCacheOrLocalWork() {
        // For tid with no cache, a placeholder bean carrying only the id comes back; did, or id 0,
        // gives null.
        PosterDataBean placeholder = db().getPosterData(3, "tid");
        assertEquals(3, placeholder.getId());
        assertNull(placeholder.getData());
        assertNull(db().getPosterData(3, "did"));
        assertNull(db().getPosterData(0, "tid"));

        db().saveTemplateCache("urid", 3, "t", "{\"from\":\"cache\"}");
        assertEquals("{\"from\":\"cache\"}", db().getPosterData(3, "urid").getData());
        db().saveWork(0, 3, 1f, null, "{\"from\":\"work\"}", "w", false);
        // Once a local work with param 3 exists, its data wins over the cached template.
        assertEquals("{\"from\":\"work\"}", db().getPosterData(3, "urid").getData());
    }

    @Test
    public void urlIsStoredUnderItsKey() {
        assertTrue(db().saveUrl("k", "https://example.org/a.png"));
        assertEquals("https://example.org/a.png", db().getUrl("k"));
        assertNull(db().getUrl("other"));
        // An empty url is not saved.
        assertFalse(db().saveUrl("k", ""));
    }
}
