/*
 * Builds and caches Retrofit API implementations and runs blocking file downloads through one
 * process-wide instance. getService looks up a cached proxy keyed by interface name plus base URL.
 * On a miss it asks getRetrofit, which keeps one Retrofit per base URL. Every Retrofit shares the
 * same OkHttpClient, item converter, Gson converter and RxJava2 call adapter, each created lazily
 * on first use and then reused. destory clears these caches and drops the instance, so the next
 * get() starts over.
 */
package cn.quavatro.base.core.net;

import android.content.Context;
import android.text.TextUtils;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.core.cache.engine.FileCache;
import cn.quavatro.base.core.net.converter.ItemConverterFactory;
import cn.quavatro.base.core.net.cookie.CookieManage;
import cn.quavatro.base.core.net.interceptor.CommonInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWork {

    private static NetWork mInstance;

    /**
     * Creates the instance on the first call and returns that same one afterwards, until destory
     * runs.
     */
    public static NetWork get() {

        if(mInstance==null) {
            mInstance = new NetWork();
        }
        return mInstance;
    }

    /**
     * Releases the cached clients through exit and drops the instance, so a later get() builds a
     * new one.
     */
    public static void destory() {
        if(mInstance!=null) {
            mInstance.exit();
            mInstance = null;
        }
    }

    private NetWork(){}

    private Map<String, Retrofit> mRetrofits;
    private Map<String, Object> mServices;

    private OkHttpClient mOkHttpClient;
    private Converter.Factory mItemConverterFactory;
    private Converter.Factory mGsonConverterFactory;
    private CallAdapter.Factory mCallAdapterFactory;

    /**
     * 获取一个api接口实现类
     * @param service 接口类型
     * @param <T> 泛型
     * @return 获取一个接口类
     */
    public static <T> T getApi(Class<T> service){
        // Uses the app's root API URL as the base, so the proxy is shared with any getService call
        // made with that same URL.
        return get().getService(BaseApp.getApp().getApiRootUrl(),service);
    }

    /**
     * 删除一个接口对象实例
     * @param service 需要删除的接口类型
     */
    public void removeService(Class service){
        // Uses the same base URL as getApi; any other URL would build a key that does not match
        // the cached entry.
        removeService(BaseApp.getApp().getApiRootUrl(),service);
    }

    /**
     * 删除一个接口对象实例
     * @param baseUrl 接口所在服务器基准地址
     * @param service 需要删除的接口类型
     */
    public void removeService(String baseUrl,Class service){
        // An empty URL, a null class or a cache that was never created all mean there is nothing
        // to remove, so it returns quietly.
        if(TextUtils.isEmpty(baseUrl) || service==null || mServices==null){
            return;
        }
        mServices.remove(service.getName()+baseUrl);
    }

    /**
     * 获取一个接口对象
     * @param baseUrl 给的的接口地址基准地址
     * @param service 接口定义类型
     * @param <T> 泛型
     * @return 返回给定接口的对象，便于调用
     */
    public <T> T getService(String baseUrl, Class<T> service){
        // The key joins class name and URL with no separator, e.g. "a.Api" with "root/" gives
        // "a.Apiroot/", so one interface can have a separate proxy per server.
        String key = service.getName()+baseUrl;
        if(mServices==null){
            mServices = new HashMap<>();
        }
        Object object = mServices.get(key);
        if(object==null){
            // Retrofit.create builds the proxy only on a miss; later calls with the same key reuse
            // it from the map.
            object = getRetrofit(baseUrl).create(service);
            mServices.put(key,object);
        }
        // Unchecked cast; it holds because each key embeds the class name of the service its value
        // was created for.
        return (T)object;
    }

    /**
     * Blocking download into tmp that returns the file, or null on empty input, a network failure,
     * a non-2xx status or a stream error; execute blocks, so callers keep it off the main thread.
     */
    public File download(String url,File tmp) {
        if(TextUtils.isEmpty(url) || tmp==null){
            return null;
        }
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client =  getOkHttpClient();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if(!response.isSuccessful()){
            // The body is never read on this path, so closing the response releases the
            // connection.
            response.close();
            return null;
        }
        byte[] buffer = new byte[1024*24];
        FileOutputStream out = null;
        InputStream in = null;
        int read;
        try{
            // Any earlier file at tmp is removed before the new content is written.
            if(tmp.exists()){
                //文件存在就删除
                tmp.delete();
            }
            in = response.body().byteStream();
            out = new FileOutputStream(tmp);
            // Copies in 24 KB chunks until read returns -1 at the end of the stream.
            while (true) {
                read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            out.flush();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {}
            }
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e) {}
            }
        }
        return tmp.exists() ? tmp : null;
    }

    /**
     * Builds at most one Retrofit per base URL, and all of them share the same OkHttpClient and
     * factory instances.
     */
    private Retrofit getRetrofit(String baseUrl){
        if(mRetrofits==null){
            mRetrofits = new HashMap<>();
        }
        Retrofit retrofit = mRetrofits.get(baseUrl);
        if(retrofit==null){
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(getOkHttpClient())
                    .baseUrl(baseUrl);
            // Retrofit consults converter factories in the order they were added: the item factory
            // claims only ResultItemsModel response types and returns null for the rest, which
            // then fall through to Gson.
            builder.addConverterFactory(getItemConverterFactory());
            builder.addConverterFactory(getGsonConverterFactory());
            builder.addCallAdapterFactory(getCallAdapterFactory());
            retrofit = builder.build();
            mRetrofits.put(baseUrl,retrofit);
        }
        return retrofit;
    }

    /**
     * Public so that download and other callers share the same interceptor and cookie store as the
     * Retrofit services.
     */
    public OkHttpClient getOkHttpClient(){
        if(mOkHttpClient==null){
            Context context = BaseApp.getApp().getApplicationContext();
            // Cookies persist through a FileCache named "cookie", and CommonInterceptor runs on
            // every request made with this client.
            mOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new CommonInterceptor(context))
                    .cookieJar(new CookieManage(new FileCache(context,"cookie", 5)))
                    .build();
        }
        return mOkHttpClient;
    }

    private Converter.Factory getItemConverterFactory(){
        if(mItemConverterFactory==null){
            mItemConverterFactory = ItemConverterFactory.create(
                    BaseApp.getApp().getBeanFactory());
        }
        return mItemConverterFactory;
    }

    private Converter.Factory getGsonConverterFactory(){
        if(mGsonConverterFactory==null){
            mGsonConverterFactory = GsonConverterFactory.create();
        }
        return mGsonConverterFactory;
    }

    private CallAdapter.Factory getCallAdapterFactory(){
        if(mCallAdapterFactory==null){
            mCallAdapterFactory = RxJava2CallAdapterFactory.create();
        }
        return mCallAdapterFactory;
    }

    /**
     * Clears the Retrofit and service maps and drops the client and factories, so the lazy getters
     * rebuild them on next use.
     */
    private void exit(){
        if(mRetrofits!=null){
            mRetrofits.clear();
        }
        mRetrofits = null;
        if(mServices!=null){
            mServices.clear();
        }
        mRetrofits = null;
        mOkHttpClient = null;
        mItemConverterFactory = null;
        mGsonConverterFactory = null;
        mCallAdapterFactory = null;
    }
}
