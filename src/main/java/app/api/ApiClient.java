package app.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.toast.UrlConstants;
import cn.quavatro.core.BaseApplication;
import com.google.gson.Gson;
import io.reactivex.rxjava3.core.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's HTTP access: one shared OkHttpClient, one Retrofit per base URL (Gson bodies, RxJava 3
 * Observables or plain Calls) and file downloads. Interfaces without a host go to the common API
 * base of UrlConstants.
 */
public class ApiClient {

    /**
     * Supplied by the application (BaseApplication.createCallback): the headers that every request
     * carries, such as the session and the client version.
     */
    public interface Callback {
        Map<String, String> getHeaders();
    }

    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Same client, named for the download and raw request callers.
     */
    public static ApiClient getHttp() {
        return getInstance();
    }

    /**
     * A service proxy of the given interface against the common API base.
     */
    public static <T> T create(Class<T> service) {
        return getInstance().create(UrlConstants.COMMON_API_BASE, service);
    }

    public static <T> T get(Class<T> service) {
        return create(service);
    }

    public final OkHttpClient client;
    public final Map<String, Retrofit> retrofits = new HashMap<>();
    public final Map<String, Object> services = new HashMap<>();

    private Callback callback;

    public ApiClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Callback callback = callback();
                    Map<String, String> headers = callback == null ? null : callback.getHeaders();
                    if (headers == null || headers.isEmpty()) {
                        return chain.proceed(chain.request());
                    }
                    Request.Builder builder = chain.request().newBuilder();
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        if (entry.getValue() != null) {
                            builder.header(entry.getKey(), entry.getValue());
                        }
                    }
                    return chain.proceed(builder.build());
                })
                .build();
    }

    /**
     * The application's callback, asked for on the first request: the client may be built while
     * the application is still starting.
     */
    private synchronized Callback callback() {
        BaseApplication app = BaseApplication.getInstance();
        if (callback == null && app != null) {
            callback = app.createCallback();
        }
        return callback;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    /**
     * A service proxy of the given interface against host, made once per host and interface.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T create(String host, Class<T> service) {
        String base = host.endsWith("/") ? host : host + "/";
        String key = service.getName() + base;
        Object proxy = services.get(key);
        if (proxy == null) {
            Retrofit retrofit = retrofits.get(base);
            if (retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .client(client)
                        .baseUrl(base)
                        .addCallAdapterFactory(new ObservableCallAdapterFactory())
                        .addConverterFactory(new JsonFieldConverterFactory())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                retrofits.put(base, retrofit);
            }
            proxy = retrofit.create(service);
            services.put(key, proxy);
        }
        return (T) proxy;
    }

    /**
     * Blocks until the body of url is written to file; returns null when the request or the write
     * fails.
     */
    public File download(String url, File file) {
        return download(url, file, null);
    }

    /**
     * When target is a directory the file inside it is named after the md5 of the url. The headers
     * are added to the request.
     */
    public File download(String url, File target, Map<String, String> headers) {
        if (url == null || url.isEmpty() || target == null) {
            return null;
        }
        File file = target.isDirectory() ? new File(target, md5(url)) : target;
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[24 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is not kept as a result.
            file.delete();
            return null;
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * Lets service methods return RxJava 3 Observables: each subscription runs the call once and
     * emits the body, or fails with HttpException on an unsuccessful status.
     */
    public static class ObservableCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, Observable<Object>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public Observable<Object> adapt(Call<Object> call) {
                    return Observable.create(emitter -> {
                        Call<Object> running = call.clone();
                        emitter.setCancellable(running::cancel);
                        retrofit2.Response<Object> response;
                        try {
                            response = running.execute();
                        } catch (IOException e) {
                            emitter.tryOnError(e);
                            return;
                        }
                        if (!response.isSuccessful()) {
                            emitter.tryOnError(new HttpException(response));
                        } else if (response.body() == null) {
                            emitter.tryOnError(new IOException("empty response body"));
                        } else {
                            emitter.onNext(response.body());
                            emitter.onComplete();
                        }
                    });
                }
            };
        }
    }

    /**
     * Values of an Object-valued field map (a posted template's or element's data) go as their JSON,
     * strings, numbers and booleans as their text.
     */
    public static class JsonFieldConverterFactory extends Converter.Factory {

        private final Gson gson = new Gson();

        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != Object.class) {
                return null;
            }
            return value -> value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                    ? String.valueOf(value) : gson.toJson(value);
        }
    }
}
