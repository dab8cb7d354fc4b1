/*
 * Tests FilterFactory on Robolectric. It covers bitmap filters created by name, how a level is
 * clamped into each filter's fields, default parameter tables and the typed parameter readers. The
 * last test covers GPUImage adjustments, where a neutral value yields no filter and
 * buildFilterChain keeps only the filters that remain, in map order.
 */
package app.image.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.effect.SepiaFilter;
import app.filter.BlurFilter;
import app.filter.GrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    @Test
    public void namedFilterProcessesBitmapAndRecyclesTheInput() {
        ImageFilter filter = FilterFactory.createFilter("grayscale", 70);
        assertTrue(filter instanceof GrayscaleFilter);
        Bitmap input = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        // process returns a new bitmap of the same size and recycles the input, so a caller must
        // not touch the input afterwards.
        Bitmap output = filter.process(input);
        assertNotSame(input, output);
        assertTrue(input.isRecycled());
        assertEquals(6, output.getWidth());
        assertEquals(4, output.getHeight());
        // The cache key is the class name plus "_0" for this filter, even though it was created
        // with level 70.
        assertEquals(GrayscaleFilter.class.getName() + "_0", filter.cacheKey());
    }

    @Test
    public void levelIsClampedAndUnknownTypesGiveNoFilter() {
        BlurFilter blur = (BlurFilter) FilterFactory.createFilter("blur", 80);
        // Level 80 gives radius 25 and scale 6.
        assertEquals(25, blur.radius);
        assertEquals(6, blur.scale);
        blur = (BlurFilter) FilterFactory.createFilter("blur", 500);
        // Level 500 is clamped to intensity 100 and scale 10, and -5 gives radius 1 and scale 1.
        assertEquals(100, blur.intensity);
        assertEquals(10, blur.scale);
        blur = (BlurFilter) FilterFactory.createFilter("blur", -5);
        assertEquals(1, blur.radius);
        assertEquals(1, blur.scale);
        // A negative sepia level clamps to intensity 0.
        assertEquals(0, FilterFactory.createFilter("sepia", -1).intensity);
        assertTrue(FilterFactory.createFilter("sepia", 10) instanceof SepiaFilter);
        // Unknown or empty names return null instead of throwing.
        assertNull(FilterFactory.createFilter("mosaic", 10));
        assertNull(FilterFactory.createFilter("", 10));
    }

    @Test
    public void paramsFallBackToDefaults() {
        assertEquals("25", FilterFactory.defaultParams("blur").get("radius"));
        assertEquals("0.2", FilterFactory.defaultParams("haze").get("distance"));
        assertTrue(FilterFactory.defaultParams("other").isEmpty());
        Map<String, String> params = new HashMap<>();
        params.put("a", "2.6");
        params.put("b", "x");
        params.put("c", null);
        // "2.6" rounds to 3 as an int. Unparsable or missing values give the default, 9.
        assertEquals(3, FilterFactory.getIntParam(params, "a", 9));
        assertEquals(9, FilterFactory.getIntParam(params, "b", 9));
        assertEquals(9, FilterFactory.getIntParam(params, "missing", 9));
        assertEquals(2.6f, FilterFactory.getFloatParam(params, "a", 0f), 0.0001f);
        // A key that is present with a null value returns that null, not the default; only a null
        // map falls back to "d".
        assertNull(FilterFactory.getStringParam(params, "c", "d"));
        assertEquals("d", FilterFactory.getStringParam(null, "c", "d"));
    }

    @Test
    public void neutralAdjustmentsAreLeftOutOfTheChain() {
        // These values count as neutral and give no filter; name case does not matter, as
        // "Brightness" and "brightness" show.
        assertNull(FilterFactory.createAdjustment("Brightness", 50));
        assertNull(FilterFactory.createAdjustment("contrast", 25));
        assertNull(FilterFactory.createAdjustment("Hue", -10));
        assertEquals(0.4f, ((GPUImageBrightnessFilter) FilterFactory.createAdjustment("brightness", 75)).brightness, 0.0001f);
        // Brightness 75 maps to 0.4 and hue 200 to 359.
        assertEquals(359f, ((GPUImageHueFilter) FilterFactory.createAdjustment("Hue", 200)).hue, 0.001f);

        Map<String, Integer> values = new LinkedHashMap<>();
        values.put("Brightness", 50);
        // A map holding only neutral values gives a null chain, not an empty group.
        assertNull(FilterFactory.buildFilterChain(values));
        values.put("Contrast", 0);
        values.put("Unknown", 10);
        values.put("Hue", 10);
        // The unknown key is skipped. The two filters left follow LinkedHashMap insertion order,
        // contrast first (0 maps to 0.08) and then hue.
        GPUImageFilterGroup group = FilterFactory.buildFilterChain(values);
        assertEquals(2, group.filters.size());
        assertEquals(0.08f, ((GPUImageContrastFilter) group.filters.get(0)).contrast, 0.0001f);
        assertTrue(group.filters.get(1) instanceof GPUImageHueFilter);
    }
}
