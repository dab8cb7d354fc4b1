package slicerbean;

import java.io.File;
import java.util.List;

/**
 * What slicing an image made: a thumbnail of the whole and the part files in order, with the
 * width-to-height ratio of the whole.
 */
public class SlicerResult {

    public final float ratio;
    public final File thumbFile;
    public final List<File> partFiles;

    public SlicerResult(float ratio, File thumbFile, List<File> partFiles) {
        this.ratio = ratio;
        this.thumbFile = thumbFile;
        this.partFiles = partFiles;
    }

    public float getRatio() {
        return ratio;
    }

    public File getThumbFile() {
        return thumbFile;
    }

    public List<File> getPartFiles() {
        return partFiles;
    }
}
