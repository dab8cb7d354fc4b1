package app.design;

import com.google.gson.Gson;

import org.json.JSONObject;

import app.drawing.design.Design;
import app.manager.ServiceLocator;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;
import template.json.LayoutParser;

/**
 * Turns a stored design JSON string into a Design, each layer built as its own class by
 * LayoutParser.
 */
public class DesignParser implements Function<String, Design> {

    @Override
    public Design apply(@NonNull String json) throws Exception {
        return ServiceLocator.get(LayoutParser.class).parsePage(new JSONObject(json), ServiceLocator.get(Gson.class));
    }
}
