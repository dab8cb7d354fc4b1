/*
 * Writes a zip archive to a given stream, adding directory entries, files, whole folder trees and
 * raw streams. The add methods report success as a boolean and log errors through Logger rather
 * than throwing. finish must be called last to write the archive's closing data and close the
 * stream.
 */
package fenmeno;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import log.Logger;

public class ZipWriter {

    public final ZipOutputStream zip;

    /**
     * A null stream throws; a stream that is already a ZipOutputStream is used directly rather
     * than wrapped again.
     */
    public ZipWriter(OutputStream stream) {
        if(stream==null) throw new RuntimeException("无效的OutputStream!");
        if (stream instanceof ZipOutputStream) {
            zip = (ZipOutputStream) stream;
        } else {
            zip = new ZipOutputStream(stream);
        }
    }

    public ZipWriter setMethod(int method) {
        zip.setMethod(method);
        return this;
    }

    public ZipWriter setLevel(int level) {
        zip.setLevel(level);
        return this;
    }

    public ZipWriter setComment(String comment) {
        zip.setComment(comment);
        return this;
    }

    public boolean addDirectory(String name) {
        // Empty names and a bare separator count as success without writing anything; otherwise a
        // trailing separator is added, e.g. "img" becomes "img/", and the entry is written with no
        // data.
        if(TextUtils.isEmpty(name) || File.separator.equals(name)) return true;
        if (!name.endsWith(File.separator)) {
            name += File.separator;
        }
        ZipEntry entry = new ZipEntry(name);
        try {
            zip.putNextEntry(entry);
            zip.closeEntry();
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    public  boolean addFile(String zipPath, File file) {
        boolean success = true;
        // a plain file without an entry name is skipped
        if (!file.isDirectory() && TextUtils.isEmpty(zipPath)) {
            return success;
        }
        // A regular file is copied through addStream, which closes the file stream; if the file
        // cannot be opened the result stays false.
        if (file.isFile()) {
            success = false;
            try {
                success = addStream(zipPath, new FileInputStream(file));
            } catch (Exception e) {
                // the file could not be opened; reported as failure
            }
        } else {
            // An empty path stays empty, which addDirectory skips, and the children are named
            // from it without a leading separator.
            if (TextUtils.isEmpty(zipPath)) {
                zipPath = "";
            }
            // Children are named under the directory path, e.g. a folder holding "a.ttf" added as
            // "res" gives the entries "res/" and "res/a.ttf".
            if (!zipPath.isEmpty() && !zipPath.endsWith(File.separator)) {
                zipPath += File.separator;
            }
            addDirectory(zipPath);
            // One failing child marks the whole call failed, but the remaining children are still
            // added.
            for (File item : file.listFiles()) {
                if (!addFile(zipPath + item.getName(), item)) {
                    success = false;
                }
            }
        }
        return success;
    }

    public  boolean addStream(String zipPath, InputStream input) {
        if (input == null) {
            return false;
        }
        if (TextUtils.isEmpty(zipPath)) {
            return true;
        }
        ZipEntry entry = new ZipEntry(zipPath);
        try {
            zip.putNextEntry(entry);
            // Data is copied in 4 KB chunks until read returns -1; the input is closed in finally
            // whether or not copying succeeds.
            byte[] buffer = new byte[1024 * 4];
            int len = -1;
            while ((len = input.read(buffer)) != -1) {
                zip.write(buffer, 0, len);
            }
            zip.closeEntry();
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
            return false;
        } finally {
            try {
                input.close();
            } catch (Exception e) {

            }
        }
        return true;
    }

    public void finish() {
        try {
            // Exceptions are ignored here; once finished and closed, no further entries can be
            // added.
            zip.finish();
            zip.close();
        } catch (Exception e) {

        }
    }

}
