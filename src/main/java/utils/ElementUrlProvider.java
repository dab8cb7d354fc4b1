package utils;

import app.resolver.ResourceUrlResolver;
import app.toast.UrlConstants;

/**
 * The download address of a resource key on the app's common host, read the way the parser named
 * reads it ("layer" for resource elements, "font" for fonts...). Full http(s) addresses stay as
 * they are.
 */
public final class ElementUrlProvider {

    private ElementUrlProvider() {
    }

    public static String getUrl(String key, String parser) {
        return new ResourceUrlResolver(UrlConstants.COMMON_HOST).resolve(key, parser);
    }
}
