/*
 * Checks SVGParser on small SVG documents built in memory. The viewBox gives the size, and each
 * path takes its colour from a fill attribute, then a style fill, then a grey default; paths with
 * an empty d are dropped. parserSolid merges the paths into one Path that transform scales to a
 * target size. Malformed input gives null.
 */
package cn.quavatro.drawing.board.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import cn.quavatro.drawing.board.bean.resource.SVGBean;
import cn.quavatro.drawing.board.bean.resource.SolidSVGBean;

@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

    private static InputStream svg(String viewBox, String paths) {
        // Wraps the given path elements in an svg root whose viewBox is copied verbatim, so tests
        // can pass malformed ones.
        String text = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"" + viewBox + "\">" + paths + "</svg>";
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pathsTakeFillFromAttributeThenStyleThenDefault() {
        SVGBean bean = SVGParser.parser(svg("0 0 24 18",
                "<path d=\"M0 0 L10 0 L10 10 Z\" fill=\"#FF0000\"/>"
                        + "<path d=\"M0 0 L5 0 L5 5 Z\" style=\"stroke:none;fill:#00ff00\"/>"
                        + "<path d=\"M1 1 L4 1 L4 4 Z\"/>"
                        + "<path d=\"\" fill=\"#0000FF\"/>"));
        assertEquals(24, bean.getW());
        assertEquals(18, bean.getH());
        // Four paths go in, but the one with an empty d is dropped, leaving three.
        assertEquals(3, bean.getPaths().size());
        assertEquals(Color.RED, bean.getPaths().get(0).getColor());
        assertEquals(Color.GREEN, bean.getPaths().get(1).getColor());
        // The path with neither fill nor style gets the default 0xFF555555.
        assertEquals(0xFF555555, bean.getPaths().get(2).getColor());
    }

    @Test
    public void aThreeDigitStyleFillIsReadInFullAndLaterPathsKept() {
        SVGBean bean = SVGParser.parser(svg("0 0 8 8",
                "<path d=\"M0 0 L5 0 L5 5 Z\" style=\"fill:#0f0\"/><path d=\"M0 0 L3 3 Z\"/>"));
        assertEquals(2, bean.getPaths().size());
        // #0f0 expands to #00ff00, full green, and the path after it is still read.
        assertEquals(Color.GREEN, bean.getPaths().get(0).getColor());
    }

    @Test
    public void solidMergesPathsAndScales() {
        SolidSVGBean solid = SVGParser.parserSolid(svg("0 0 20 10",
                "<path d=\"M0 0 L10 0 L10 10 L0 10 Z\"/><path d=\"M10 0 L20 0 L20 5 L10 5 Z\"/>"));
        RectF bounds = new RectF();
        solid.getPath().computeBounds(bounds, true);
        // The union of a 10 by 10 square and a 10 by 5 rectangle starting at x 10 gives bounds
        // from 0,0 to 20,10.
        assertEquals(new RectF(0, 0, 20, 10), bounds);
        // Scaling to 40 by 40 stretches x by 2 and y by 4, so the bounds end at 40,40.
        solid.transform(40, 40);
        solid.getPath().computeBounds(bounds, true);
        assertEquals(new RectF(0, 0, 40, 40), bounds);
    }

    @Test
    public void missingSizeBadColourOrBrokenXmlGiveNull() {
        // A zero width and a comma-separated viewBox both make the parse fail, as does a truncated
        // document.
        assertNull(SVGParser.parser(svg("0 0 0 18", "<path d=\"M0 0 L1 1 Z\"/>")));
        assertNull(SVGParser.parser(svg("0,0,24,18", "<path d=\"M0 0 L1 1 Z\"/>")));
        assertNull(SVGParser.parser(new ByteArrayInputStream("<svg".getBytes(StandardCharsets.UTF_8))));
        // A colour Color.parseColor rejects ends the walk; paths before it are kept.
        SVGBean bean = SVGParser.parser(svg("0 0 8 8",
                "<path d=\"M0 0 L1 1 Z\"/><path d=\"M0 0 L2 2 Z\" fill=\"red-ish\"/><path d=\"M0 0 L3 3 Z\"/>"));
        assertEquals(1, bean.getPaths().size());
        assertNull(SVGParser.toSolid(null));
        assertTrue(SVGParser.toSolid(bean).isValid());
    }
}
