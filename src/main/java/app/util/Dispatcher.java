package app.util;

public final class Dispatcher {

    /**
     * Only the object is handed to the consumer; the key is not forwarded.
     */
    public static void dispatch(Consumer c, String key, Object o){
        c.accept(o);
    }
}
