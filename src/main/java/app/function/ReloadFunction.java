/*
 * Clears both service registries as a side step in an RxJava chain and passes the item through
 * unchanged.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import cache.ServiceRegistry;

import app.manager.ServiceLocator;



/**
 * 此方法用于重新加载
 */
public class ReloadFunction<T> implements Function<T,T> {
    @Override
    public T apply(@NonNull T data) throws Exception {
        ServiceRegistry.destroy();
        ServiceLocator.clear();
        return data;
    }
}
