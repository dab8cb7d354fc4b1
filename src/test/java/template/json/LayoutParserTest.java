/*
 * Robolectric tests of LayoutParser, which turns template JSON into a Design and its tree of
 * DrawingLayers. As the assertions read them, n is the name, w and h the size, cp the params, b
 * the background, a the address group, l the layer list, and ct the element type that picks the
 * layer class. The mapping is image to ImageLayer, text to TextElement, qrcode to LogoLayer, group
 * to GroupLayer and background to BackgroundLayer. Unknown types and non-object list entries give
 * no layer, and a group's bounds are recomputed from its children.
 */
package template.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.drawing.design.Design;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.manager.ServiceLocator;
import app.text.BackgroundLayer;
import app.text.ImageLayer;
import app.text.LogoLayer;
import app.text.TextElement;

@RunWith(RobolectricTestRunner.class)
public class LayoutParserTest {

    /**
     * The address group starts at the page bottom (y 1280) with height 100, and the layer list
     * mixes in an unknown type and a bare number 5 to check that both are skipped.
     */
    private static final String PAGE = "{\"n\":\"贺卡\",\"w\":720,\"h\":1280,\"cp\":{\"k\":\"v\"},"
            + "\"b\":{\"ct\":\"background\"},"
            + "\"a\":{\"ct\":\"group\",\"x\":0,\"y\":1280,\"w\":720,\"h\":100,\"l\":[]},"
            + "\"l\":[{\"ct\":\"image\",\"x\":10,\"y\":20,\"w\":100,\"h\":50},"
            + "{\"ct\":\"text\",\"v\":\"新年快乐\"},"
            + "{\"ct\":\"qrcode\"},"
            + "{\"ct\":\"sticker\"},"
            + "5,"
            + "{\"ct\":\"group\",\"x\":100,\"y\":100,\"w\":1,\"h\":1,\"l\":["
            + "{\"ct\":\"text\",\"x\":10,\"y\":20,\"w\":30,\"h\":40},"
            + "{\"ct\":\"image\",\"x\":50,\"y\":60,\"w\":10,\"h\":10}]}]}";

    @Test
    public void pageJsonBuildsDesignWithLayers() throws Exception {
        // The parser comes from ServiceLocator here, so this test also needs ServiceLocator to
        // provide one.
        Design design = ServiceLocator.get(LayoutParser.class).parsePage(new JSONObject(PAGE), null);
        assertEquals("贺卡", design.getName());
        assertEquals(720, design.getWidth());
        // 1380 is the page height 1280 plus the 100-high address group placed below it.
        assertEquals(1380, design.getMeasureHeight());
        assertEquals("v", design.getParams().get("k"));
        assertTrue(design.getBackground() instanceof BackgroundLayer);
        assertEquals(100f, design.getAddress().getH(), 0f);

        // The unknown "sticker" and the non-object entry are skipped.
        assertEquals(4, design.getLayers().size());
        assertTrue(design.getLayers().get(0) instanceof ImageLayer);
        assertEquals(100f, design.getLayers().get(0).getW(), 0f);
        assertTrue(design.getLayers().get(1) instanceof TextElement);
        assertTrue(design.getLayers().get(2) instanceof LogoLayer);
        assertTrue(design.getLayers().get(3) instanceof GroupLayer);
    }

    @Test
    public void groupChildrenAreBuiltByTheirTypeAndGroupTakesTheirBounds() throws Exception {
        JSONObject json = new JSONObject("{\"ct\":\"group\",\"x\":100,\"y\":100,\"w\":1,\"h\":1,\"l\":["
                + "{\"ct\":\"text\",\"x\":10,\"y\":20,\"w\":30,\"h\":40},"
                + "{\"ct\":\"image\",\"x\":50,\"y\":60,\"w\":10,\"h\":10},"
                + "{\"ct\":\"nothing\"}]}");
        // The null second argument is accepted for a plain element parse.
        GroupLayer group = (GroupLayer) new LayoutParser().parseElement(json, null);
        // Parsing removes the l array from the input JSON, so the caller's object is changed by
        // the call.
        assertFalse(json.has("l"));
        assertEquals(2, group.getLayers().size());
        assertTrue(group.getLayers().get(0) instanceof TextElement);
        assertTrue(group.getLayers().get(1) instanceof ImageLayer);
        // Children span x 10..60 and y 20..70 inside the group.
        assertEquals(110f, group.getX(), 0.01f);
        assertEquals(120f, group.getY(), 0.01f);
        assertEquals(50f, group.getW(), 0.01f);
        assertEquals(50f, group.getH(), 0.01f);
        // Children are moved into the new origin: the text's x 10 minus the left edge 10 is 0, and
        // the image's y 60 minus the top edge 20 is 40.
        assertEquals(0f, group.getLayers().get(0).getX(), 0.01f);
        assertEquals(40f, group.getLayers().get(1).getY(), 0.01f);
    }

    @Test
    public void addressThatIsNoGroupIsDropped() throws Exception {
        // An address whose ct is text is not a group, so it comes back null. A missing n gives an
        // empty name, and a missing l gives no layers.
        Design design = new LayoutParser().parsePage(new JSONObject("{\"a\":{\"ct\":\"text\"}}"), null);
        assertNull(design.getAddress());
        assertEquals("", design.getName());
        assertEquals(0, design.getLayers().size());
        // A null page gives null, and an element with no ct gives no layer.
        assertNull(new LayoutParser().parsePage(null, null));
        DrawingLayer none = new LayoutParser().parseElement(new JSONObject("{}"), null);
        assertNull(none);
    }
}
