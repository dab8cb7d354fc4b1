/*
 * Tests QrStyle, which turns set modules of a ByteMatrix into a path, using flags to choose finder
 * modules, data modules or both. With a 21x21 matrix drawn at size 210, each module is 10 px. The
 * module at (0,0) lies in a finder corner and the one at (10,10) in the data area. draw() fits the
 * path to the requested size even when that size is not a multiple of the matrix, and draws
 * nothing with a null paint. RoundedQrStyle draws every module regardless of the flag.
 */
package selnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrStyleTest {

    /** A canvas that keeps the last path drawn on it. */
    static class PathCanvas extends Canvas {
        /**
         * Holds the last path passed to drawPath, or null if nothing was drawn.
         */
        Path path;

        @Override
        public void drawPath(Path path, Paint paint) {
            this.path = path;
        }
    }

    /**
     * Uses exact bounds (true), so the expected rectangles can be compared exactly.
     */
    static RectF bounds(Path path) {
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        return rect;
    }

    /** A 21x21 matrix with one module in the top-left finder and one in the data area. */
    private static ByteMatrix matrix() {
        ByteMatrix matrix = new ByteMatrix(21, 21);
        matrix.clear((byte) 0);
        matrix.set(0, 0, 1);
        matrix.set(10, 10, 1);
        return matrix;
    }

    @Test
    public void flagPicksFinderOrDataModules() {
        QrStyle style = new QrStyle();
        // 210 / 21 = 10 px per module, so (0,0) spans 0..10 and (10,10) spans 100..110. Flag 3
        // covers both, and flag 0 gives an empty path.
        assertEquals(new RectF(0, 0, 10, 10), bounds(style.buildPath(matrix(), 210, QrStyle.finderFlag)));
        assertEquals(new RectF(100, 100, 110, 110), bounds(style.buildPath(matrix(), 210, QrStyle.dataFlag)));
        assertEquals(new RectF(0, 0, 110, 110), bounds(style.buildPath(matrix(), 210, 3)));
        assertTrue(style.buildPath(matrix(), 210, 0).isEmpty());
        // Finder blocks are 7 modules wide in three corners: 14 = 21 - 7 is the first index inside
        // the far block and 6 the last inside the near one. 13 falls outside, and (14,14) is the
        // corner with no finder.
        assertTrue(style.isFinder(14, 0, 21, 21));
        assertTrue(style.isFinder(6, 20, 21, 21));
        assertFalse(style.isFinder(13, 0, 21, 21));
        assertFalse(style.isFinder(14, 14, 21, 21));
    }

    @Test
    public void sizeNotDividedByTheMatrixIsScaledBack() {
        PathCanvas canvas = new PathCanvas();
        ByteMatrix matrix = matrix();
        matrix.set(20, 20, 1);
        // 100 is not a multiple of 21, yet the module at (20,20) ends exactly at 100, so the path
        // is scaled to the requested size.
        new QrStyle().draw(canvas, new Paint(), matrix, 100, 3);
        RectF rect = bounds(canvas.path);
        assertEquals(0f, rect.left, 0.01f);
        assertEquals(100f, rect.right, 0.01f);
        assertEquals(100f, rect.bottom, 0.01f);

        canvas.path = null;
        // With a null paint nothing reaches drawPath, so the path stays null.
        new QrStyle().draw(canvas, null, matrix, 100, 3);
        assertEquals(null, canvas.path);
    }

    @Test
    public void roundedStyleDrawsEveryModuleWhateverTheFlag() {
        PathCanvas canvas = new PathCanvas();
        // Flag 0 selects nothing for QrStyle, but the rounded style still covers both modules,
        // 0..110.
        new RoundedQrStyle().setStyle(100).draw(canvas, new Paint(), matrix(), 210, 0);
        assertEquals(new RectF(0, 0, 110, 110), bounds(canvas.path));
    }
}
