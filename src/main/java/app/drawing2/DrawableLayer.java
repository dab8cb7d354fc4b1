package app.drawing2;

import androidx.annotation.NonNull;

import app.text.BackgroundLayer;

/**
 * Image layer whose element is a BackgroundLayer; it adds no behaviour of its own.
 */
public class DrawableLayer extends ImageLayer<BackgroundLayer> {
    public DrawableLayer(@NonNull BackgroundLayer shape) {
        super(shape);
    }
}
