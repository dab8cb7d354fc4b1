package config;

/**
 * The server's app parameters, by key with a default (see RemoteConfig).
 */
public final class ConfigStore {

    private static ConfigStore instance;

    private ConfigStore() {
    }

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public String get(String key, String def) {
        return RemoteConfig.getInstance().get(key, def);
    }
}
