/*
 * Builds a Design tree from compact JSON that uses short keys. parsePage reads the page name,
 * size, optional string parameters, background, an address group and the top-level layer list.
 * parseElement turns each element into a layer type chosen by its "ct" value, recursing into
 * groups. Null objects and unknown types yield null and are skipped. A null Gson is replaced by a
 * default instance.
 */
package template.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.drawing.design.Design;

import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;

import app.text.BackgroundLayer;
import app.text.CircleShapeElement;
import app.text.ImageLayer;
import app.text.ImageModel;
import app.text.LogoLayer;
import app.text.ShapeElement;
import app.text.TextElement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayoutParser {

    public Design parsePage(JSONObject json, Gson gson) {
        if (json == null) {
            return null;
        }

        if (gson == null) {
            gson = new Gson();
        }

        Design design = new Design();
        // Missing name, width or height fall back to "" and 0.
        design.setName(json.optString("n", ""));
        design.setWidth(json.optInt("w", 0));
        design.setHeight(json.optInt("h", 0));

        JSONObject cp = json.has("cp") ? json.optJSONObject("cp") : null;
        if (cp != null) {
            // The "cp" object is read by Gson as a String-to-String map.
            design.setParams(gson.fromJson(cp.toString(), new TypeToken<HashMap<String, String>>() {
            }.getType()));
        }

        JSONObject bgJson = json.optJSONObject("b");

        if (bgJson != null) {
        	BackgroundLayer background = gson.fromJson(bgJson.toString(), BackgroundLayer.class);
            design.setBackground(background);
        }

        JSONObject aJson = json.optJSONObject("a");
        // The address is parsed by the same dispatcher but kept only when it is a group; any other
        // type is dropped.
        DrawingLayer address = parseElement(aJson, gson);
        if (address != null && address instanceof GroupLayer) {
            design.setAddress((GroupLayer) address);
        }

        JSONArray layers = json.optJSONArray("l");
        // A missing "l" array means no layers, and null entries or unrecognised types in it are
        // skipped.
        int len = layers == null ? 0 : layers.length();
        for (int i = 0; i < len; i++) {
            DrawingLayer layer = parseElement(layers.optJSONObject(i), gson);
            if (layer != null) {
                design.getLayers().add(layer);
            }
        }
        return design;
    }

    public DrawingLayer parseElement(JSONObject json, Gson gson) {
        if (json == null) {
            return null;
        }

        if (gson == null) {
            gson = new Gson();
        }

        // optString returns "" when "ct" is absent, which matches no branch and returns null.
        String ct = json.optString("ct");
        if ("background".equals(ct)) {
            return gson.fromJson(json.toString(), BackgroundLayer.class);
        } else if ("image".equals(ct)) {
        	return gson.fromJson(json.toString(), ImageLayer.class);
        } else if ("shape".equals(ct)) {
        	return gson.fromJson(json.toString(), ShapeElement.class);
        } else if ("cshape".equals(ct)) {
        	return gson.fromJson(json.toString(), CircleShapeElement.class);
        } else if ("text".equals(ct)) {
        	return gson.fromJson(json.toString(), TextElement.class);
        } else if ("qrcode".equals(ct)) {
            return gson.fromJson(json.toString(), LogoLayer.class);
        } else if ("portrait".equals(ct)) {
            return gson.fromJson(json.toString(), ImageModel.class);
        } else if ("group".equals(ct)) {
            JSONArray layers = json.optJSONArray("l");
            // "l" is removed before Gson reads the group, so children are built by recursion
            // instead of by Gson. This changes the caller's JSONObject.
            json.remove("l");
            GroupLayer group = gson.fromJson(json.toString(), GroupLayer.class);
            if (layers != null && layers.length() > 0) {
                int len = layers.length();
                for (int i = 0; i < len; i++) {
                    DrawingLayer e = parseElement(layers.optJSONObject(i), gson);
                    if (e != null) {
                        group.getLayers().add(e);
                    }
                }
                // The size is recomputed only when the "l" array was non-empty, even if none of
                // its entries parsed.
                group.computeGroupSize();
            }
            return group;
        }
        return null;
    }

}
