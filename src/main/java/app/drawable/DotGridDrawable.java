/*
 * Paints a checkerboard of light-grey squares on a white background across the whole canvas, and
 * draws nothing while disabled or suspended. The square size comes from the canvas's shorter side
 * divided by twice spacing. Each grey square is one thick point, so the lazily created paint's
 * stroke width is reset to the cell size on every draw.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DotGridDrawable extends Drawable {

    public Paint paint;
    /**
     * The shorter canvas side is divided by twice this value, so larger spacing gives smaller
     * squares; the default 16 gives a divisor of 32.
     */
    public int spacing = 8*2;
    /**
     * setEnabled redraws at once, while setSuspended only takes effect on the next draw.
     */
    public boolean enabled = true, suspended = false;

    public DotGridDrawable() {

    }

    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
        }
        return paint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!enabled || suspended) {
            return;
        }
        // side of one checker square
        float cell = Math.min(canvas.getWidth(), canvas.getHeight()) / (spacing * 2);
        float half = cell / 2;
        // Counts 2x2 blocks per row, plus one so the last partial block is covered: width 320 with
        // cell 10 gives (32.5 / 2) = 16, plus 1 = 17 blocks spanning 340 px.
        int w = (int) ((canvas.getWidth() / cell + 0.5) / 2) + 1;
        int h = (int) ((canvas.getHeight() / cell + 0.5F) / 2) + 1;

        // two diagonal squares per 2x2 block give the checkerboard
        float[] points = new float[w*h*4];
        int pos = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Centres the top-left and bottom-right cells of each block: block (0,0) with cell
                // 10 yields points (5,5) and (15,15).
                points[pos] = cell * 2 * x + half;
                points[pos + 1] = cell * 2 * y + half;
                points[pos + 2] = cell * 2 * x + 3 * half;
                points[pos + 3] = cell * 2 * y + 3 * half;
                pos += 4;
            }
        }
        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
        // The white fill supplies the other two cells of each block, which no point covers.
        canvas.drawColor(Color.WHITE);
        // A point as wide as the cell, with the paint's default non-round cap, renders as a full
        // square.
        getPaint().setStrokeWidth(cell);
        canvas.drawPoints(points, getPaint());
    }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override
    public void setAlpha(int alpha) {
        // Only the grey squares take the alpha; the white background is drawn at full opacity.
        getPaint().setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }
}
