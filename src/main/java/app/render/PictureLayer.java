/*
 * Records drawing into a reusable Picture and replays it. lockCanvas starts a recording and clears
 * the recorded flag, close ends the recording and sets the flag, and draw replays whatever the
 * picture holds. isValid is true only after close has run while a Picture exists.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Picture;

import app.canvas.CanvasSurface;

public class PictureLayer implements CanvasSurface {

    public Picture picture = null;

    /**
     * Set only by close, and cleared by open and lockCanvas.
     */
    public boolean recorded = false;

    @Override
    public void open() {
        recorded = false;
    }

    @Override
    public void close() {
        if (null != picture) {
            picture.endRecording();
        }
        recorded = true;

    }

    @Override
    public Canvas lockCanvas(int width, int height) {
        recorded = false;
        if (null == picture) {
            // The same Picture object is reused, and each beginRecording replaces its earlier
            // content.
            picture = new Picture();
        }
        return picture.beginRecording(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (null != picture && null != canvas) {
            canvas.drawPicture(picture);
        }
    }

    @Override
    public boolean isValid() {
        // Both conditions are needed: close sets recorded even when no picture was ever created.
        return recorded && picture != null;
    }
}
