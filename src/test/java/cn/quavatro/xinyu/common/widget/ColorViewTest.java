/*
 * Checks, by rendering ColorView into real pixels, that a line width set after the view has drawn
 * once is used on the next draw.
 */
package cn.quavatro.xinyu.common.widget;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ColorViewTest {

    /** A line width set after the first draw widens the swatch's outline too. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void laterLineWidthWidensTheOutline() {
        ColorView view = new ColorView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        // The first draw happens before the width changes, so the new width has to reach a later
        // draw.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        view.setLineWidth(10);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Pixel (1, 50) sits one pixel in from the left edge, half way down; with width 10 the
        // outline must reach it, so its alpha is not zero.
        assertNotEquals(0, Color.alpha(drawn.getPixel(1, 50)));
    }
}
