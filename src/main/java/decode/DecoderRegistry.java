package decode;

import app.manager.ServiceLocator;

/**
 * The image and vector decoders, one shared instance a class.
 */
public class DecoderRegistry {

    public static <T> T get(Class<T> clazz) {
        return ServiceLocator.get(clazz);
    }
}
