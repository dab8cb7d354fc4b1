package cache;

/**
 * Turns a stored resource reference (an id, a key, a relative path) into the address it is
 * loaded from; parser names how the reference is read ("font", "layer"...).
 */
public interface UrlResolver {
    String resolve(String url, String parser);
}
