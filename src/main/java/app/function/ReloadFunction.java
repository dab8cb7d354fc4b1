package app.function;

import cache.ServiceRegistry;

import loader.ServiceLocator;

import zn.o;

import vn.f_2;

/**
 * 此方法用于重新加载
 */
public class ReloadFunction<T> implements o<T,T> {
    @Override
    public T apply(@f_2 T data) throws Exception {
        // Clears both service caches and passes the value through unchanged.
        ServiceRegistry.destroy();
        ServiceLocator.clear();
        return data;
    }
}
