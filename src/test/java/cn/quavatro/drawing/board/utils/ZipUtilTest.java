/*
 * Checks ZipUtil.unzip against archives that the zip helper builds in a temporary folder. Without
 * a target it extracts next to the archive; with one it extracts into that folder, creating nested
 * directories. An entry whose path leaves the target makes it return false, as do a missing
 * archive and null.
 */
package cn.quavatro.drawing.board.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a zip of (name, text) pairs; a name ending in "/" is a folder entry. */
    private File zip(String... entries) throws Exception {
        // The name is fixed, so each test builds at most one archive.
        File file = tmp.newFile("res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // A null text writes an empty entry, used for folder names ending in /.
                if (entries[i + 1] != null) {
                    out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipsBesideTheArchiveOrIntoTheGivenFolder() throws Exception {
        File file = zip("shape/", null, "shape/a.svg", "<svg/>", "deep/b/c.txt", "c");
        assertTrue(ZipUtil.unzip(file));
        // Extracting into the archive's own folder puts shape/a.svg beside res.zip with its text
        // intact.
        assertEquals("<svg/>", new String(Files.readAllBytes(new File(tmp.getRoot(), "shape/a.svg").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(tmp.getRoot(), "deep/b/c.txt").isFile());

        File out = new File(tmp.getRoot(), "out");
        assertTrue(ZipUtil.unzip(file, out.getPath()));
        assertTrue(new File(out, "shape/a.svg").isFile());
    }

    @Test
    public void entryOutsideTheFolderOrMissingArchiveFails() throws Exception {
        File out = tmp.newFolder("out");
        File file = zip("ok.txt", "1", "../out2/evil.txt", "x");
        // ../out2/evil.txt would land outside out, so unzip reports false and that file is never
        // written. ok.txt, which comes before it, is already extracted.
        assertFalse(ZipUtil.unzip(file, out.getPath()));
        assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
        assertTrue(new File(out, "ok.txt").isFile());
        assertFalse(ZipUtil.unzip(new File(tmp.getRoot(), "none.zip")));
        assertFalse(ZipUtil.unzip(null));
    }
}
