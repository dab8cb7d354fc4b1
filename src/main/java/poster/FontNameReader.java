/*
 * Reads the naming table of a TrueType font into a map from name ID to string, so callers can ask
 * for a display name or any other entry. loadFile and loadPath each clear the map, open the file
 * read-only and call readNameTable. readNameTable walks the table directory, jumps to the first
 * table tagged name, decodes every record in it and stops. The map is the only state, shared by
 * the getters and refilled on each load.
 */
package poster;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontNameReader {

    /**
     * These constants are the standard name IDs used as keys in names.
     */
    public static int COPYRIGHT = 0;
    public static int FAMILY = 1;
    public static int SUBFAMILY = 2;
    public static int UNIQUE_ID = 3;
    public static int FULL_NAME = 4;
    public static int VERSION = 5;
    public static int POSTSCRIPT_NAME = 6;
    public static int TRADEMARK = 7;
    public static int MANUFACTURER = 8;
    public static int DESIGNER = 9;
    public static int DESCRIPTION = 10;
    public static int VENDOR_URL = 11;
    public static int DESIGNER_URL = 12;
    public static int LICENSE = 13;
    public static int LICENSE_URL = 14;

    public Map<Integer, String> names = new HashMap<Integer, String>();

    /**
     * Prefers the full name (ID 4), falls back to the family (ID 1), and returns null when neither
     * was read.
     */
    public String getDisplayName() {
        if (names.containsKey(FULL_NAME)) {
            return names.get(FULL_NAME);
        }
        if (names.containsKey(FAMILY)) {
            return names.get(FAMILY);
        }
        return null;
    }

    public String getName(int key) {
        if (names.containsKey(key)) {
            return names.get(key);
        }
        return null;
    }

    /**
     * Returns the backing map itself, so a caller's changes alter this reader's names.
     */
    public Map<Integer, String> getNames() {
        return names;
    }

    public void loadFile(File file) throws IOException {
        // Clearing first keeps entries from a previously loaded font out; an IOException part way
        // through leaves only the names decoded so far.
        this.names.clear();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            readNameTable(raf);
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            try {
                raf.close();
            } catch (Exception e2) {
            }
        }
    }

    public void loadPath(String path) throws IOException {
        this.names.clear();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            readNameTable(raf);
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            try {
                raf.close();
            } catch (Exception e2) {
            }
        }
    }

    public final void readNameTable(RandomAccessFile raf) throws IOException {

        // The first four bytes are the sfnt version, and only 0x00010000, read as major 1 and
        // minor 0, is accepted, so other signatures such as OTTO leave the map empty.
        short majorVersion = raf.readShort();
        short minorVersion = raf.readShort();
        short numTables = raf.readShort();

        if (majorVersion != 1 || minorVersion != 0)
            return; // only process version 1.0

        // The table directory follows the 12-byte offset header, and each directory record is 16
        // bytes: tag, checksum, offset and length.
        long tableOffset = 12;
        raf.seek(tableOffset);

        byte[] buffer = new byte[4];
        TableEntry table = new TableEntry();

        for (int i = 0; i < numTables; ++i) {
            raf.read(buffer);
            table.tag = new String(buffer);
            table.checksum = raf.readInt();
            table.offset = raf.readInt();
            table.length = raf.readInt();
            // The tag match ignores case, and the return after the first match means later
            // directory entries are not read.
            if ("name".equalsIgnoreCase(table.tag)) {
                raf.seek(table.offset);
                TableHeader th = new TableHeader();
                th.format = raf.readShort();
                th.count = raf.readShort();
                th.stringOffset = raf.readShort();
                NameRecord nr = new NameRecord();
                for (int j = 0; j < th.count; ++j) {
                    nr.platformId = raf.readShort();
                    nr.encodingId = raf.readShort();
                    nr.languageId = raf.readShort();
                    nr.nameId = raf.readShort();
                    nr.length = raf.readUnsignedShort();
                    nr.offset = raf.readUnsignedShort();
                    long position = raf.getFilePointer();
                    byte[] nameBuffer = new byte[nr.length];
                    // A string lives at the table offset plus the storage offset plus the record
                    // offset: a table at 400, a storage offset of 54 and a record offset of 10
                    // start the read at byte 464.
                    raf.seek(table.offset + nr.offset + th.stringOffset);
                    raf.read(nameBuffer);
                    // Macintosh platform records are decoded as single-byte Mac Roman, all others as
                    // UTF-16.
                    String name = nr.platformId == 1
                            ? new String(nameBuffer, Charset.isSupported("x-MacRoman")
                                    ? Charset.forName("x-MacRoman") : Charset.forName("ISO-8859-1"))
                            : new String(nameBuffer, Charset.forName("utf-16"));
                    // Records that share a name ID overwrite each other, so the last one in the
                    // table wins whatever its platform or language.
                    names.put(Integer.valueOf(nr.nameId), name);
                    // Returning to the saved position puts the pointer on the next 12-byte name
                    // record.
                    raf.seek(position);
                }
                return;
            }
            if (table.tag == null || table.tag.length() == 0) {
                return;
            }
        }
    }

    @Override
    public String toString() {
        return names.toString();
    }

    public static class TableEntry {
        public String tag;
        public int checksum;
        public int offset;
        public int length;
    }

    public static class TableHeader {
        public int format;
        public int count;
        public int stringOffset;
    }

    public static class NameRecord {
        public int platformId;
        public int encodingId;
        public int languageId;
        public int nameId;
        public int length;
        public int offset;
    }
}
