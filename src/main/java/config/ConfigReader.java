package config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import app.api.ApiClient;
import app.resources.AppContext;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Content configs of the app (home layout, categories, pay goods...) that the server hands out
 * by key. A fetched config is kept as JSON until it is cleared or fetched again, and is read into
 * the type the caller asks for.
 * <p>
 * A config is fetched from the base URL followed by its key; the answer is the usual result
 * envelope, code 0 and the config as data.
 */
public final class ConfigReader {

    private static final String STORE = "config_reader";

    /**
     * The base URL of the last fetch, used when a config is loaded before it arrived.
     */
    private static volatile String lastBaseUrl;

    private ConfigReader() {
    }

    private static SharedPreferences store() {
        return AppContext.getContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /**
     * The kept config of the key; an empty one (no fields set) of a plain class when none is kept,
     * so callers read its fields as unset. Arrays stay null when none is kept.
     */
    public static <T> T read(String key, Class<T> clazz) {
        T value = read(key, (Type) clazz);
        if (value == null && !clazz.isArray()) {
            value = new Gson().fromJson("{}", clazz);
        }
        return value;
    }

    /**
     * The kept config of the key in the type; null when none is kept or it doesn't fit the type.
     */
    public static <T> T read(String key, Type type) {
        String json = store().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> Observable<T> load(String key, Class<T> clazz) {
        return load(key, (Type) clazz);
    }

    /**
     * Emits the config of the key, fetching it first when none is kept yet. Subscribe off the
     * main thread. Fails when there is none.
     */
    public static <T> Observable<T> load(String key, Type type) {
        return Observable.fromCallable(() -> {
            T value = read(key, type);
            if (value == null && lastBaseUrl != null && fetchNow(lastBaseUrl, key)) {
                value = read(key, type);
            }
            if (value == null) {
                throw new IllegalStateException("No config " + key);
            }
            return value;
        });
    }

    /**
     * Fetches every config of the keys in the background, keeping each that arrives.
     */
    public static void load(String baseUrl, String... keys) {
        lastBaseUrl = baseUrl;
        for (String key : keys) {
            fetch(baseUrl, key);
        }
    }

    /**
     * Fetches the config of the key again in the background.
     */
    public static void fetch(String baseUrl, String key) {
        lastBaseUrl = baseUrl;
        Schedulers.io().scheduleDirect(() -> fetchNow(baseUrl, key));
    }

    public static void update(String baseUrl, String key) {
        fetch(baseUrl, key);
    }

    /**
     * Forgets the kept config of the key.
     */
    public static void clear(String key) {
        store().edit().remove(key).apply();
    }

    /**
     * Fetches and keeps the config of the key on this thread; false when none arrived.
     */
    public static boolean fetchNow(String baseUrl, String key) {
        Request request = new Request.Builder().url(baseUrl + key).build();
        try (Response response = ApiClient.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            JsonObject result = JsonParser.parseString(response.body().string()).getAsJsonObject();
            JsonElement data = result.get("data");
            if (!result.has("code") || result.get("code").getAsInt() != 0 || data == null || data.isJsonNull()) {
                return false;
            }
            store().edit().putString(key, data.toString()).apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
