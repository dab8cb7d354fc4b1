/*
 * Pauses the calling thread for delayMillis, then passes the input on unchanged; an interrupted
 * sleep is swallowed and only ends the wait early.
 */
package app.task.mapper;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;



public class DelayMapper implements Function {

    public final long delayMillis;

    public DelayMapper(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public Object apply(@NonNull Object object) throws Exception {
        try {
            Thread.sleep(delayMillis);
        } catch (Exception ignored) {
        }
        return object;
    }
}
