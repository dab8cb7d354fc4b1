package config;

import app.storage.CacheManager;
import cn.quavatro.core.bean.core.ParamsConfig;

/**
 * Reads the server's app parameters (ParamsConfig, kept by CacheManager under "common"); a
 * parameter that hasn't arrived reads as the default.
 */
public final class RemoteConfig {

    private static RemoteConfig instance;

    private RemoteConfig() {
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public String get(String key, String def) {
        CacheManager cache = CacheManager.getInstance();
        ParamsConfig params = cache.get(cache.configKey("common", ParamsConfig.class), null);
        return params == null ? def : params.get(key, def);
    }
}
