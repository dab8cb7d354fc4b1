/*
 * Rx map step that copies each slice image into shared Pictures storage under a folder named after
 * the app. It then records the slice ratio, thumbnail path, file paths and returned URIs in the
 * slicer record database. It returns the same slice so a stream can go on with it.
 */
package app.slicer;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import app.media.MediaSaver;

import slicer.SlicerRecordDb;

import slices.SliceResult;



public class ImageSaver implements Function<SliceResult, SliceResult> {
    @Override
    public SliceResult apply(@NonNull SliceResult slice) throws Exception {
        // With no images nothing is saved and no record is written.
        if (slice.getImages() != null) {
            Context context = AppContext.getContext();
            MediaSaver saver = ServiceLocator.get(MediaSaver.class);
            List<String> uriList = new ArrayList<>();
            List<String> fileList = new ArrayList<>();
            Uri uri;
            // Images are saved last to first, so both lists are built in reverse and flipped back
            // below.
            for (int i = slice.getImages().size() - 1; i >= 0; i--) {
                File file = slice.getImages().get(i);
                uri = saver.saveImage(context, 1, file, Environment.DIRECTORY_PICTURES + "/" + AppContext.getString(cn.quavatro.ui.R.string.app_name), false);
                // A null URI is skipped, so uriList can be shorter than fileList while every file
                // path is still kept.
                if (uri != null) {
                    uriList.add(uri.toString());
                }
                fileList.add(file.getAbsolutePath());
            }
            // A new database handle is opened and closed for each slice.
            SlicerRecordDb db = new SlicerRecordDb();
            Collections.reverse(uriList);
            Collections.reverse(fileList);
            db.saveRecord(slice.getRatio(), slice.getThumbnail().getAbsolutePath(), fileList, uriList);
            db.close();
        }
        return slice;
    }
}
