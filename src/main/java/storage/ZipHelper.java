package storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util.FileUtils;

/**
 * Unpacks zip archives (downloaded template data) into a directory.
 */
public class ZipHelper {

    /**
     * Extracts every entry under the directory; false when the archive can't be read or an entry
     * would land outside the directory.
     */
    public boolean unzip(File zipFile, String targetDir) {
        File root = new File(targetDir);
        try (InputStream in = new FileInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    FileUtils.writeFile(out, zip, false);
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean extract(File zipFile, String targetDir) {
        return unzip(zipFile, targetDir);
    }
}
