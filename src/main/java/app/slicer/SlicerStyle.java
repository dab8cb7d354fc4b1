package app.slicer;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One way of cutting an image into boxes: a name, the width-to-height ratio of the whole, and the
 * boxes as fractions of the whole, four values each (left, top, width, height).
 */
public class SlicerStyle implements Serializable {

    public final String name;
    public final float ratio;
    public final float[][] boxs;

    public SlicerStyle(String name, float ratio, float[][] boxs) {
        this.name = name;
        this.ratio = ratio;
        this.boxs = boxs;
    }

    public float getRatio() {
        return ratio;
    }

    public float[][] getBoxs() {
        return boxs;
    }

    /**
     * Valid with a positive ratio and at least one box of four values.
     */
    public boolean isValid() {
        if (ratio <= 0 || boxs == null || boxs.length == 0) {
            return false;
        }
        for (float[] box : boxs) {
            if (box == null || box.length < 4) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SlicerStyle)) {
            return false;
        }
        SlicerStyle other = (SlicerStyle) o;
        return Float.compare(ratio, other.ratio) == 0 && Arrays.deepEquals(boxs, other.boxs);
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(ratio) + Arrays.deepHashCode(boxs);
    }
}
