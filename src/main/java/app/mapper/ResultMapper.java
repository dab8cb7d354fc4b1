package app.mapper;

import app.drawing.design.Design;
import app.scene.Scene;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;

/**
 * Builds the drawing scene, its layers and background, from the design data.
 */
public class ResultMapper implements Function<Design, Scene> {
    @Override
    public Scene apply(@NonNull Design design) throws Exception {
        Scene scene = new Scene();
        scene.load(design);
        return scene;
    }
}
