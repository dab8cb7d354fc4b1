package parser;

import app.manager.ServiceLocator;

/**
 * The parsers of stored designs, one shared instance a class.
 */
public class ParserRegistry {

    public static <T> T get(Class<T> clazz) {
        return ServiceLocator.get(clazz);
    }
}
