/*
 * Tests DrawingToElementFunction, which reduces a scene's layers to one layer. scene() wraps layer
 * JSON into a 200 by 300 page and builds the Scene through LayoutParser and ResultMapper. IMAGE
 * and TEXT are two 100 px layers that overlap by 50 px.
 */
package app.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.drawing2.GroupLayer;
import app.drawing2.Layer;
import app.mapper.ResultMapper;
import app.scene.Scene;
import template.json.LayoutParser;

@RunWith(RobolectricTestRunner.class)
public class DrawingToElementFunctionTest {

    private static Scene scene(String layers) throws Exception {
        // The layer strings are spliced into the "l" array as given, so an empty string yields a
        // page with no layers.
        return new ResultMapper().apply(new LayoutParser().parsePage(new JSONObject("{\"n\":\"p\",\"w\":200,\"h\":300,\"l\":[" + layers + "]}"), null));
    }

    private static final String IMAGE = "{\"ct\":\"image\",\"x\":0,\"y\":0,\"w\":100,\"h\":100}";
    private static final String TEXT = "{\"ct\":\"text\",\"v\":\"字\",\"x\":50,\"y\":50,\"w\":100,\"h\":100}";

    @Test
    public void layersAreMergedIntoOneGroup() throws Exception {
        Scene scene = scene(IMAGE + "," + TEXT);
        Layer first = scene.getLayers3().get(0);
        // With two layers, apply replaces the scene's list with one GroupLayer, returns it, and
        // keeps the original first layer as the group's first child.
        Layer merged = new DrawingToElementFunction().apply(scene);
        assertTrue(merged instanceof GroupLayer);
        assertEquals(1, scene.getLayers3().size());
        assertSame(merged, scene.getLayers3().get(0));
        assertSame(first, ((GroupLayer<?>) merged).getChildren().get(0));
        assertEquals(2, ((GroupLayer<?>) merged).getLayerCount());
    }

    @Test
    public void singleLayerIsReturnedAndEmptySceneRejected() throws Exception {
        Scene scene = scene(IMAGE);
        // A lone layer comes back as the same object, without being wrapped in a group.
        assertSame(scene.getLayers3().get(0), new DrawingToElementFunction().apply(scene));
        try {
            // A scene with no layers must throw; any exception type passes.
            new DrawingToElementFunction().apply(scene(""));
            fail();
        } catch (Exception expected) {
        }
    }
}
