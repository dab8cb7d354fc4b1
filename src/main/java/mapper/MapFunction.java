package mapper;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;

/**
 * Runs the wrapped conversion as a stream step; a conversion that gives nothing ends the stream
 * with an error instead of a null value.
 */
public class MapFunction<T, R> implements Function<T, R> {

    public final Function<T, R> mapper;

    public MapFunction(Function<T, R> mapper) {
        this.mapper = mapper;
    }

    @Override
    public R apply(@NonNull T value) throws Throwable {
        R result = mapper.apply(value);
        if (result == null) {
            throw new IllegalArgumentException("conversion gave no result");
        }
        return result;
    }
}
