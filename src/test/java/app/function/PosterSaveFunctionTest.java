/*
 * Tests PosterSaveFunction, which saves a scene as a draft work through UserDataHelper and writes
 * a JPEG cover named by the design's md5 under the backup "poster/thumb" directory. The first test
 * checks the stored fields and the file, then saves again with the draft id to update that draft.
 * The others check that savePoster keeps an existing cover and that a page without a size is
 * rejected. tearDown releases the helper after each test.
 */
package app.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.config2.UserDataHelper;
import app.drawing.design.Design;
import app.geometry.DensityUtil;
import app.mapper.ResultMapper;
import app.resources.AppContext;
import app.scene.Scene;
import app.storage.BackupFileSource;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import template.json.LayoutParser;

@RunWith(RobolectricTestRunner.class)
public class PosterSaveFunctionTest {

    @After
    public void tearDown() {
        UserDataHelper.release();
    }

    private static Scene scene(String json) throws Exception {
        return new ResultMapper().apply(new LayoutParser().parsePage(new JSONObject(json), null));
    }

    private static final String PAGE = "{\"n\":\"p\",\"w\":200,\"h\":300,"
            + "\"l\":[{\"ct\":\"text\",\"v\":\"字\",\"x\":50,\"y\":50,\"w\":100,\"h\":100}]}";

    @Test
    public void sceneIsSavedAsDraftWithACover() throws Exception {
        Scene scene = scene(PAGE);
        Design design = scene.toData();
        // A first argument of 0 saves a new draft, while 8 and true come back as the work's id and
        // vip flag.
        PosterWorksBean work = new PosterSaveFunction(0, 8, 1, true, false).apply(scene);

        // The md5 is taken from the scene's data before saving; it names the cover file and is
        // stored on the work.
        String md5 = DensityUtil.md5(design);
        File cover = new File(new BackupFileSource().getSubDir(AppContext.getContext(), "poster", "thumb"), md5 + ".jpg");
        assertTrue(cover.length() > 0);
        assertTrue(work.getWorks_id() > 0);
        assertEquals(8, work.getId());
        // 200 / 300 = 0.666, which truncates to 66.
        assertEquals(66, work.getRatio());
        assertEquals(md5, work.getMd5());
        assertEquals(cover.toURI().toString(), work.getCover());
        assertTrue(work.isVip());
        assertEquals(8, UserDataHelper.getInstance().getWork(work.getWorks_id(), false).getId());
        // Saving again with the draft id updates that draft.
        assertEquals(work.getWorks_id(), new PosterSaveFunction(work.getWorks_id(), 8, 1, true, false).apply(scene).getWorks_id());
    }

    @Test
    public void existingCoverIsKept() throws Exception {
        Scene scene = scene(PAGE);
        File cover = new File(new BackupFileSource().getSubDir(AppContext.getContext(), "poster", "thumb"), "given.jpg");
        cover.getParentFile().mkdirs();
        // A one-byte cover already exists for md5 "given", and savePoster must reuse it rather
        // than rewrite it, so the length stays 1.
        java.nio.file.Files.write(cover.toPath(), new byte[]{1});
        PosterWorksBean work = new PosterSaveFunction(0, 0, 1, false, false).savePoster(scene, null, "given");
        assertEquals(1, cover.length());
        // Only the paths are compared, so the form of the stored URI string does not matter.
        assertEquals(Uri.fromFile(cover).getPath(), Uri.parse(work.getCover()).getPath());
    }

    @Test
    public void sceneWithoutSizeIsRejected() throws Exception {
        try {
            // A page without "w" and "h" must throw, carrying the invalid-drawing string resource
            // as its message.
            new PosterSaveFunction(0, 0, 1, false, false).apply(scene("{\"l\":[]}"));
            fail();
        } catch (Exception expected) {
            assertEquals(AppContext.getString(cn.quavatro.xinyu.R.string.string_msg_invalid_drawing_helper), expected.getMessage());
        }
    }
}
