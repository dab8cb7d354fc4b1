/*
 * Passes the value to consumer.accept and does not use the key.
 */
package app.util;

public final class Dispatcher {

    public static void dispatch(Consumer consumer, String key, Object value){
        consumer.accept(value);
    }
}
