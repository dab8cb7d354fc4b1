package request;

import android.graphics.Typeface;

import androidx.collection.LruCache;

import java.io.File;

import app.resolver.ResourceUrlResolver;
import app.toast.UrlConstants;
import service.ManagedService;

/**
 * Loads fonts by key: a font key is downloaded once into the "font" cache (a local file uri is
 * used in place) and answered as its Typeface, so a picked font is ready before it is applied.
 */
public class FontRequest extends ManagedService<Typeface> {

    public FontRequest() {
        super("font");
    }

    @Override
    public LruCache createCache() {
        return new LruCache<String, Typeface>(20);
    }

    @Override
    public String buildUrl(String key, String param) {
        String url = new ResourceUrlResolver(UrlConstants.COMMON_HOST).resolve(key, "font");
        return url != null && url.contains("://") ? url : null;
    }

    /**
     * Null when the file is no font that Android can read.
     */
    @Override
    public Typeface decodeFile(File file) {
        try {
            return file != null && file.isFile() ? Typeface.createFromFile(file) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
