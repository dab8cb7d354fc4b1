/*
 * Tests QrCodeLayer on Robolectric. PathCanvas swallows drawing and keeps the path that
 * drawContent hands to drawPath, so the tests can measure the QR shape's bounds or see that
 * nothing was drawn. The last test maps effect and error-level names through createEffect and
 * parseErrorLevel.
 */
package app.drawing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.text.LogoLayer;
import selnovik.QrStyle;
import selnovik.RoundedQrStyle;

@RunWith(RobolectricTestRunner.class)
public class QrCodeLayerTest {

    /**
     * Keeps only the last path passed to drawPath; the field stays null when drawPath is never
     * called.
     */
    static class PathCanvas extends Canvas {
        Path path;

        @Override
        public void drawPath(Path path, Paint paint) {
            this.path = path;
        }
    }

    @Test
    public void valueIsDrawnAsQrCodeAcrossTheContentWidth() {
        // The value text is encoded at level "h", and the drawn path's bounds are checked against
        // a 0 to 210 square to within 0.01.
        LogoLayer model = LogoLayer.create(420, 420, "早安心语");
        model.setLevel("h");
        QrCodeLayer layer = new QrCodeLayer(model);
        PathCanvas canvas = new PathCanvas();
        layer.drawContent(canvas, true, model, new Paint(), null);
        RectF bounds = new RectF();
        canvas.path.computeBounds(bounds, true);
        // The three finder corners reach the edges of the 210 px square.
        assertEquals(0f, bounds.left, 0.01f);
        assertEquals(0f, bounds.top, 0.01f);
        assertEquals(210f, bounds.right, 0.01f);
        assertEquals(210f, bounds.bottom, 0.01f);
    }

    @Test
    public void narrowLayerDrawsNothing() {
        LogoLayer model = LogoLayer.create(1, 1, "x");
        PathCanvas canvas = new PathCanvas();
        new QrCodeLayer(model).drawContent(canvas, true, model, new Paint(), null);
        // A 1 by 1 layer leaves drawPath uncalled, so no path was recorded.
        assertNull(canvas.path);
    }

    @Test
    public void effectAndLevelNamesPickStyleAndCorrection() {
        QrCodeLayer layer = new QrCodeLayer(new LogoLayer());
        QrStyle spot = layer.createEffect("spot", 60);
        assertTrue(spot instanceof RoundedQrStyle);
        // "spot" gives a RoundedQrStyle that keeps 60 as its style, and any other name gives a
        // plain QrStyle.
        assertEquals(60, spot.getStyle());
        assertEquals(QrStyle.class, layer.createEffect("other", 0).getClass());
        assertEquals(ErrorCorrectionLevel.H, layer.parseErrorLevel("h"));
        assertEquals(ErrorCorrectionLevel.M, layer.parseErrorLevel("m"));
        // Level names are case-sensitive: lowercase "h" and "m" map to H and M, but uppercase "H"
        // is not read as H and yields Q.
        assertEquals(ErrorCorrectionLevel.Q, layer.parseErrorLevel("H"));
    }
}
