/*
 * Builds a Scene from page JSON by passing it through LayoutParser and then ResultMapper, and
 * checks how the scene behaves. The tests cover the page size and content height, hit testing and
 * reordering of layers, resizing with a gravity value, grouping, and conversion back to a Design
 * through toData. The shared PAGE is 200x300, has a 40-high group "a" at y 300, and holds an image
 * under a text layer that overlaps it.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.drawing.design.Design;
import app.drawing2.GroupLayer;
import app.drawing2.Layer;
import app.mapper.ResultMapper;
import app.text.ImageLayer;
import app.text.TextElement;
import template.json.LayoutParser;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    private static Scene scene(String json) throws Exception {
        return new ResultMapper().apply(new LayoutParser().parsePage(new JSONObject(json), null));
    }

    private static final String PAGE = "{\"n\":\"p\",\"w\":200,\"h\":300,\"cp\":{\"k\":\"v\"},"
            + "\"a\":{\"ct\":\"group\",\"x\":0,\"y\":300,\"w\":200,\"h\":40,\"l\":[]},"
            + "\"l\":[{\"ct\":\"image\",\"x\":0,\"y\":0,\"w\":100,\"h\":100},"
            + "{\"ct\":\"text\",\"v\":\"字\",\"x\":50,\"y\":50,\"w\":100,\"h\":100}]}";

    @Test
    public void parsedPageLoadsIntoSceneAndBackToData() throws Exception {
        Scene scene = scene(PAGE);
        assertEquals(2, scene.getLayerCount());
        assertEquals(200, scene.getWidth());
        // The content height is the page height plus the height of group "a", so 300 + 40 = 340.
        assertEquals(340, scene.getContentHeight());
        assertEquals("v", scene.getParam("k"));

        Design data = scene.toData();
        assertEquals("p", data.getName());
        assertEquals(2, data.getLayers().size());
        assertTrue(data.getLayers().get(0) instanceof ImageLayer);
        assertTrue(data.getLayers().get(1) instanceof TextElement);
        assertEquals(40f, data.getAddress().getH(), 0.01f);
    }

    @Test
    public void topmostLayerIsHitFirstAndSwapChangesOrder() throws Exception {
        Scene scene = scene(PAGE);
        // The point (75,75) lies inside both layers, and the upper one, at index 1, wins.
        assertSame(scene.getLayers3().get(1), scene.layerAt(75, 75));
        assertSame(scene.getLayers3().get(0), scene.layerAt(10, 10));
        // The point (190,10) lies outside both 100-wide layers, so nothing is hit.
        assertNull(scene.layerAt(190, 10));

        assertTrue(scene.swapLayers(0, 1));
        // After the swap, index 1 holds the image, and it is again the layer returned at the
        // overlap.
        assertSame(scene.getLayers3().get(1), scene.layerAt(75, 75));
        assertTrue(scene.toData().getLayers().get(0) instanceof TextElement);
        // Index 2 is past the two layers, so the swap is refused.
        assertFalse(scene.swapLayers(0, 2));
    }

    @Test
    public void resizeScalesToNewWidthAndPlacesByGravity() throws Exception {
        Scene scene = scene(PAGE);
        // 200x300 scaled to width 400 is 400x600; bottom gravity moves it down by 200.
        scene.resize(400, 800, 7, true);
        assertEquals(400, scene.getWidth());
        assertEquals(800, scene.getHeight());
        Design data = scene.toData();
        assertEquals(200f, data.getLayers().get(0).getW(), 0.01f);
        assertEquals(200f, data.getLayers().get(0).getY(), 0.01f);
        // The text layer's x is only scaled, 50 × 2, because the gravity value moves content
        // vertically in this case.
        assertEquals(100f, data.getLayers().get(1).getX(), 0.01f);
        // The group is scaled to 600 and then moved down by 200, so its y is 800, and the content
        // height is 800 + 40 × 2 = 880.
        assertEquals(800f, data.getAddress().getY(), 0.01f);
        assertEquals(880, scene.getContentHeight());
    }

    @Test
    public void groupingKeepsSceneOrderWhateverTheArgumentOrder() throws Exception {
        Scene scene = scene("{\"w\":200,\"h\":300,\"l\":[{\"ct\":\"image\",\"w\":10,\"h\":10},"
                + "{\"ct\":\"text\",\"v\":\"字\",\"w\":10,\"h\":10},{\"ct\":\"image\",\"w\":20,\"h\":20}]}");
        List<Layer> layers = new ArrayList<>(scene.getLayers3());
        // The children come back in scene order even though the arguments were passed out of
        // order, and the three layers become a single group.
        GroupLayer group = scene.obtainLayer(layers.get(1), layers.get(0), layers.get(2));
        assertEquals(1, scene.getLayerCount());
        assertEquals(layers, group.getChildren());
    }

    @Test
    public void sceneWithoutSizeHasNoData() throws Exception {
        // The page has no "w" or "h".
        Scene scene = scene("{\"l\":[{\"ct\":\"image\",\"w\":10,\"h\":10}]}");
        assertNull(scene.toData());
        scene.resize(100, 100, 0, true);
        // With no size, resize leaves the width at 0.
        assertEquals(0, scene.getWidth());
    }
}
