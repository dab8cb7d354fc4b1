package slices;

import java.io.File;
import java.util.List;

import slicerbean.SlicerResult;

/**
 * The slicer's result as the slicing and saving steps name it: images are the part files,
 * thumbnail the thumb file.
 */
public class SliceResult extends SlicerResult {

    public SliceResult(float ratio, File thumbnail, List<File> images) {
        super(ratio, thumbnail, images);
    }

    public List<File> getImages() {
        return partFiles;
    }

    public File getThumbnail() {
        return thumbFile;
    }
}
