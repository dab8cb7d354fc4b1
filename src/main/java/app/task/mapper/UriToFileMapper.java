/*
 * Copies the content behind a Uri into a file in a cache folder and hands that file on. It throws
 * when the write fails, so the stream ends in an error.
 */
package app.task.mapper;

import io.reactivex.rxjava3.functions.Function;
import android.net.Uri;

import java.io.File;

import app.resources.AppContext;

import app.storage.BackupFileSource;

import app.util.HashUtils;
import app.util.FileUtils;


public class UriToFileMapper implements Function<Uri, File> {

    public final File cacheDir;

    public UriToFileMapper(File cacheDir) {
        // A null folder falls back to a temp directory from BackupFileSource.
        this.cacheDir = cacheDir == null ? (new BackupFileSource()).getDir(AppContext.get(), "temp") : cacheDir;
    }

    @Override
    public File apply(Uri uri) throws Exception {
        // The file name is a hash of the Uri string, so the same Uri always targets the same file.
        File file = new File(this.cacheDir, HashUtils.hash(uri.toString()));
        if (!FileUtils.writeUriToFile(AppContext.get(), file, uri)) {
            throw new Exception("File write failure");
        }
        return file;
    }
}
