package app.producer;

import androidx.collection.LruCache;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;

import app.editor.group.DrawingLayer;
import app.geometry.DensityUtil;
import app.manager.ServiceLocator;
import app.resolver.ResourceUrlResolver;
import app.toast.UrlConstants;
import app.util.FileUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import service.ManagedService;
import template.json.LayoutParser;

/**
 * Loads layer materials: a resource element id (or a layer uri) becomes the layer it describes.
 * Downloads are kept in the "layer" cache; each fetch hands out its own copy, so callers may move
 * and scale it.
 */
public class ProducerApi extends ManagedService<DrawingLayer> {

    public ProducerApi() {
        super("layer");
    }

    @Override
    public LruCache createCache() {
        return new LruCache<String, DrawingLayer>(20);
    }

    @Override
    public String buildUrl(String key, String param) {
        String url = new ResourceUrlResolver(UrlConstants.COMMON_HOST).resolve(key, "layer");
        return url != null && url.contains("://") ? url : null;
    }

    /**
     * The file holds the layer's JSON; null when it is no valid layer.
     */
    @Override
    public DrawingLayer decodeFile(File file) {
        try {
            String text = FileUtils.readText(file);
            DrawingLayer layer = text == null ? null : ServiceLocator.get(LayoutParser.class).parseElement(new JSONObject(text), new Gson());
            return layer != null && layer.isValid() ? layer : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the layer of the key off the main thread and delivers a copy on the main thread.
     */
    public Observable<DrawingLayer> fetch(String key) {
        return Observable.fromCallable(() -> DensityUtil.copyDrawing(loadSync(key)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
