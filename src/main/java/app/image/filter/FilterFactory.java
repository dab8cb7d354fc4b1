/*
 * Builds image filters from string type names and parameter maps. createFilter turns a type and a
 * 0..100 intensity into an app ImageFilter. createAdjustment maps a named slider value to a
 * GPUImage filter, and buildFilterChain combines several such adjustments into one group. The
 * param getters read string maps and fall back to a default for missing or unparsable entries,
 * while defaultParams supplies starter values for the types it knows.
 */
package app.image.filter;

import android.text.TextUtils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;

import app.filter.BlurFilter;
import app.filter.GrayscaleFilter;

import app.effect.HazeFilter;
import app.effect.SepiaFilter;

import java.util.HashMap;
import java.util.Map;

public class FilterFactory {

    public static HashMap<String, String> defaultParams(String type) {
        HashMap<String, String> result = new HashMap<>();
        // A null or empty type, like any unknown type, yields an empty map that the caller may
        // fill.
        if (TextUtils.isEmpty(type)) {
            return result;
        }
        if (type.equals("blur")) {
            result.put("radius", "25");
            result.put("sampling", "1");
        } else if (type.equals("sepia")) {
            result.put("intensity", "1");
        } else if (type.equals("haze")) {
            result.put("distance", "0.2");
            result.put("slope", "0");
        }
        return result;
    }

    public static ImageFilter createFilter(String type, int intensity) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        // Intensity is clamped into 0..100, so 150 becomes 100 and -5 becomes 0; grayscale ignores
        // it.
        intensity = intensity < 0 ? 0 : intensity;
        intensity = intensity > 100 ? 100 : intensity;
        if ("blur".equals(type)) {
            return new BlurFilter(intensity);
        }
        if ("grayscale".equals(type)) {
            return new GrayscaleFilter();
        }
        if ("sepia".equals(type)) {
            return new SepiaFilter(intensity);
        }
        if ("haze".equals(type)) {
            return new HazeFilter(intensity);
        }
        // Unknown types return null, so callers must check the result.
        return null;
    }

    public static ImageFilter createFilterWithParams(String type, Map<String, String> params) {
        return null;
    }

    public static String getStringParam(Map<String, String> params, String key, String defVal) {
        // A key that is present with a null value returns null, not the default.
        if (params == null || !params.containsKey(key)) {
            return defVal;
        }
        return params.get(key);
    }

    public static int getIntParam(Map<String, String> params, String key, int defVal) {
        if (params == null || !params.containsKey(key)) {
            return defVal;
        }
        // The value is parsed as a float and then rounded, so 2.6 gives 3; text that fails to
        // parse, including a null value, falls back to defVal.
        try {
            return Math.round(Float.parseFloat(params.get(key)));
        } catch (Exception exception) {
            return defVal;
        }
    }

    public static Float getFloatParam(Map<String, String> params, String key, float defVal) {
        if (params == null || !params.containsKey(key)) {
            return defVal;
        }
        try {
            return Float.parseFloat(params.get(key));
        } catch (Exception exception) {
            return defVal;
        }
    }


    public static GPUImageFilter createAdjustment(String key, int value) {
        // Values are clamped to 0..100, and keys match ignoring case. Each key has one value for
        // which no filter is made and null is returned; unknown keys also give null.
        value = Math.max(0, Math.min(100, value));
        if ("Brightness".equalsIgnoreCase(key) && value != 50) {
            // Maps 0..100 to -0.8..0.8, so 50 would give 0.
            return new GPUImageBrightnessFilter(value / 100f * 1.6f - 0.8f);
        } else if ("Saturation".equalsIgnoreCase(key) && value != 50) {
            // Maps to 0..2, with 50 giving 1.0.
            return new GPUImageSaturationFilter(value / 100f * 2.0f + 0f);
        } else if ("Contrast".equalsIgnoreCase(key) && value != 25) {
            // Maps to 0.08..4.0; the skipped value 25 would give 1.06.
            return new GPUImageContrastFilter(value / 100f * (4.0f - 0.08f) + 0.08f);
        } else if ("Sharpen".equalsIgnoreCase(key) && value != 50) {
            return new GPUImageSharpenFilter(value / 100f * 4f - 2.0f);
        } else if ("Hue".equalsIgnoreCase(key) && value != 0) {
            // Hue runs from 0 to 359 degrees.
            return new GPUImageHueFilter(value * 3.59f);
        } else if ("Exposure".equalsIgnoreCase(key) && value != 50) {
            return new GPUImageExposureFilter(value / 100f * 6f - 3.0f);
        } else if ("WhiteBalance".equalsIgnoreCase(key) && value != 50) {
            // Temperature runs from 0 to 10000, with 50 giving 5000; tint stays 0.
            return new GPUImageWhiteBalanceFilter(100 * value, 0f);
        } else if ("Dilation".equalsIgnoreCase(key) && value != 0) {
            return new GPUImageDilationFilter(value);
        }
        return null;
    }

    /**
     * Returns null when the map is null or empty or every entry is skipped, so a group is returned
     * only if it holds at least one filter. Filters are added in the map's iteration order.
     */
    public static GPUImageFilterGroup buildFilterChain(Map<String, Integer> filters) {
        GPUImageFilterGroup group = null;
        if (filters != null && filters.size() > 0) {
            for (Map.Entry<String, Integer> entry : filters.entrySet()) {
                GPUImageFilter adjustment = FilterFactory.createAdjustment(entry.getKey(), entry.getValue());
                if (adjustment != null) {
                    if (group == null) {
                        group = new GPUImageFilterGroup();
                    }
                    group.addFilter(adjustment);
                }
            }
        }
        return group;
    }
}
