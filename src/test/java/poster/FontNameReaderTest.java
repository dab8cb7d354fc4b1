/*
 * Tests FontNameReader on minimal font files built by font(). Each file has an offset table whose
 * version major is given, followed by two table records: a dummy head and a name table at offset
 * 44. The name table's records use platform 3 and encoding 1, and the strings are UTF-16BE. The
 * tests cover reading names, the display name's fallback to the family name, offsets above 32767,
 * rejection of a major version other than 1, and clearing names when a load fails.
 */
package poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FontNameReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A font file holding only a name table, with the given (name ID, text) records. */
    private File font(int major, Object... records) throws IOException {
        // Records come in alternating pairs of name ID and text, so half the arguments is the
        // record count.
        int count = records.length / 2;
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The major and minor versions, then two tables and six bytes for the search fields, make
        // a 12-byte header.
        out.writeShort(major);
        out.writeShort(0);
        out.writeShort(2);
        out.write(new byte[6]);
        // A table that is no name table comes first.
        out.write("head".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.write("name".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(0);
        // The name table's offset is 44: the 12-byte header plus two 16-byte table records.
        out.writeInt(44);
        out.writeInt(0);
        out.writeShort(0);
        out.writeShort(count);
        // The string storage starts after the 6-byte name table header and 12 bytes for each
        // record, counted from the start of the name table.
        out.writeShort(6 + 12 * count);
        for (int i = 0; i < count; i++) {
            byte[] text = ((String) records[i * 2 + 1]).getBytes(StandardCharsets.UTF_16BE);
            out.writeShort(3);
            out.writeShort(1);
            out.writeShort(0x804);
            out.writeShort((Integer) records[i * 2]);
            out.writeShort(text.length);
            // Each record's offset is where its text starts in the string storage, which grows as
            // texts are appended.
            out.writeShort(strings.size());
            strings.write(text);
        }
        out.write(strings.toByteArray());
        File file = tmp.newFile();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes.toByteArray());
        }
        return file;
    }

    @Test
    public void fontFileNamesAreRead() throws IOException {
        FontNameReader reader = new FontNameReader();
        reader.loadFile(font(1, FontNameReader.FAMILY, "思源黑体", FontNameReader.FULL_NAME, "思源黑体 粗"));
        // The full name is preferred as the display name when present.
        assertEquals("思源黑体 粗", reader.getDisplayName());
        assertEquals("思源黑体", reader.getName(FontNameReader.FAMILY));
    }

    @Test
    public void displayNameFallsBackToFamily() throws IOException {
        FontNameReader reader = new FontNameReader();
        reader.loadPath(font(1, FontNameReader.FAMILY, "Hei", FontNameReader.COPYRIGHT, "c").getPath());
        assertEquals("Hei", reader.getDisplayName());
        assertNull(reader.getName(FontNameReader.VERSION));
    }

    /** A long licence text puts the names after it past 32767 bytes into the string storage. */
    @Test
    public void namesAfterALongTextAreRead() throws IOException {
        FontNameReader reader = new FontNameReader();
        // 17000 characters in UTF-16BE take 34000 bytes, so the family string's offset is above
        // 32767 and is only right if read as an unsigned 16-bit value.
        reader.loadFile(font(1, FontNameReader.LICENSE, "许".repeat(17000), FontNameReader.FAMILY, "思源黑体"));
        assertEquals("思源黑体", reader.getDisplayName());
        assertEquals(17000, reader.getName(FontNameReader.LICENSE).length());
    }

    @Test
    public void otherVersionsGiveNoNames() throws IOException {
        FontNameReader reader = new FontNameReader();
        // Major version 2 gives a file that yields no names at all.
        reader.loadFile(font(2, FontNameReader.FAMILY, "Hei"));
        assertTrue(reader.getNames().isEmpty());
        assertNull(reader.getDisplayName());
    }

    @Test
    public void missingFileThrowsAndClearsEarlierNames() throws IOException {
        FontNameReader reader = new FontNameReader();
        reader.loadFile(font(1, FontNameReader.FAMILY, "Hei"));
        try {
            // The failed load throws IOException and also discards the names from the earlier
            // successful load.
            reader.loadPath(new File(tmp.getRoot(), "none.ttf").getPath());
            fail();
        } catch (IOException expected) {
        }
        assertTrue(reader.getNames().isEmpty());
    }
}
