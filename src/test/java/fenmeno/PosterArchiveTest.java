/*
 * Tests PosterArchive's export and import round trip and its resource path rewriting. The png
 * helper writes a 4x3 PNG into the temporary folder for use as a thumbnail or background. On
 * import, local resources are copied under the backup root and the design points to them with file
 * URIs, while web URIs are left as they are. Files that hold no poster data are rejected, and
 * rewriteResourcePath collects only local URIs and rebases relative ones.
 */
package fenmeno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import app.design.DesignParser;
import app.drawing.design.Design;
import app.resources.AppContext;
import app.storage.BackupFileSource;
import app.text.BackgroundLayer;
import app.text.ImageLayer;
import app.util.HashUtils;

@RunWith(RobolectricTestRunner.class)
public class PosterArchiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates a real PNG file so the archive has bytes to copy and compare.
     */
    private File png(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void exportedPosterImportsWithItsResources() throws Exception {
        File bg = png("bg.png");
        File thumb = png("thumb.png");
        String bgUri = Uri.fromFile(bg).toString();
        Design design = new Design("页", 1080, 1920);
        BackgroundLayer background = new BackgroundLayer(1080, 1920);
        background.setUri(bgUri);
        design.setBackground(background);
        ImageLayer web = new ImageLayer();
        web.setUri("https://example.invalid/a.png");
        web.resize(0, 0, 100, 100);
        design.getLayers().add(web);
        // The imported poster is expected to return these values: template id 7, media type m1,
        // page name 首页, verified true and flagged false.
        PosterArchive.Poster poster = new PosterArchive.Poster(7, thumb.toURI().toString(), "m1",
                new Gson().toJson(design), "首页", true, false, null);

        PosterArchive archive = new PosterArchive();
        File file = archive.exportPoster(poster, new File(tmp.getRoot(), "out.poster"));
        PosterArchive.Poster back = archive.importPoster(file);

        // Imported files land under the backup source's root; the trailing slash lets paths be
        // built by concatenation.
        String root = new BackupFileSource().getRoot(AppContext.getContext()).getAbsolutePath() + "/";
        assertEquals(7, back.getTemplateId());
        assertEquals("m1", back.getMediaType());
        assertEquals("首页", back.getPageName());
        assertTrue(back.isVerified());
        assertFalse(back.isFlagged());
        assertEquals(1080, (int) back.getExtras().get("w"));
        assertEquals(56, (int) back.getExtras().get("ratio"));
        // The thumbnail is stored under poster/thumb and named after the media type, with bytes
        // identical to the source file.
        assertEquals("file://" + root + "poster/thumb/m1", back.getThumbnail());
        assertArrayEquals(Files.readAllBytes(thumb.toPath()), Files.readAllBytes(new File(root + "poster/thumb/m1").toPath()));

        Design imported = new DesignParser().apply(back.getDesignJson());
        // The background is stored under poster/raw/background and named by the hash of its
        // original URI string; the imported design refers to that file by a file URI.
        String local = root + "poster/raw/background/" + HashUtils.hash(bgUri);
        assertEquals("file://" + local, ((ImageLayer) imported.getBackground()).getUri());
        assertArrayEquals(Files.readAllBytes(bg.toPath()), Files.readAllBytes(new File(local).toPath()));
        // Web images are not packed, so their URI survives unchanged.
        assertEquals("https://example.invalid/a.png", ((ImageLayer) imported.getLayers().get(0)).getUri());
        // The poster handed in keeps its own paths.
        assertTrue(poster.getDesignJson().contains(bgUri));
    }

    @Test
    public void fileWithoutPosterDataIsRejected() throws Exception {
        // Three arbitrary bytes are not a poster archive; any exception is accepted as a
        // rejection.
        File file = tmp.newFile("bad.poster");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        try {
            new PosterArchive().importPoster(file);
            fail();
        } catch (Exception expected) {
        }
        try {
            new PosterArchive().exportPoster(null, file);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void onlyLocalUrisAreCollectedAndRelativePathsAreRebased() {
        PosterArchive archive = new PosterArchive();
        Map<String, String> meta = new HashMap<>();
        String uri = "content://media/1";
        // A content URI is collected: the returned value is a relative ./poster/raw/logo/ path
        // plus its hash, and meta maps /raw/logo/ plus the hash back to the original URI.
        assertEquals("./poster/raw/logo/" + HashUtils.hash(uri), archive.rewriteResourcePath(uri, "logo", meta, null));
        assertEquals(uri, meta.get("/raw/logo/" + HashUtils.hash(uri)));
        // http and asset URIs come back unchanged and are not added to meta, which is why it holds
        // one entry.
        assertEquals("http://a/b.png", archive.rewriteResourcePath("http://a/b.png", "logo", meta, null));
        assertEquals("asset://x.png", archive.rewriteResourcePath("asset://x.png", "logo", meta, null));
        assertEquals(1, meta.size());
        assertEquals("file:///r/poster/raw/a", archive.rewriteResourcePath("./poster/raw/a", "logo", null, "file:///r/"));
        assertEquals("./a", archive.rewriteResourcePath("./a", "logo", null, null));
        assertNull(archive.rewriteResourcePath(null, "logo", null, "file:///r/"));
    }
}
