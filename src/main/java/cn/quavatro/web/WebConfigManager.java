/*
 * Holds one process-wide web configuration and answers per-URL lookups against it for the web
 * client. Building the instance through get() runs initConfig, which loads the cached copy from
 * ConfigManage and then asks the server for a newer one, replacing the field and the cache on
 * success. The three check methods scan their list in order and return the first valid entry whose
 * host occurs anywhere in the URL. checkSupportScheme falls back to a built-in list when no config
 * is loaded.
 */
package cn.quavatro.web;

import android.text.TextUtils;

import cn.quavatro.base.BaseApp;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.bean.common.ConfigModel;
import cn.quavatro.base.core.manage.ConfigManage;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.web.api.WebApi;
import cn.quavatro.web.bean.InjectJsModel;
import cn.quavatro.web.bean.InterceptUrlModel;
import cn.quavatro.web.bean.WebConfigModel;

import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * WebView js 配置管理
 */
public class WebConfigManager {

    private static WebConfigManager mInstance;

    /**
     * Null until the cache or the server supplies a config; lookups then match nothing, apart from
     * the default schemes.
     */
    private WebConfigModel mWebConfig;

    /**
     * 获取管理实例
     * @return
     */
    public static WebConfigManager get(){
        if(null == mInstance){
            mInstance = new WebConfigManager();
        }
        return mInstance;
    }

    /**
     * 销毁实例
     */
    public static void destory(){

        if(null!=mInstance){
            mInstance.mWebConfig = null;
        }

        // The next get() builds a new manager, which again initializes X5, reads the cache and
        // sends a request.
        mInstance = null;

    }

    private WebConfigManager(){

        // Always true for a new object, so every construction triggers initConfig.
        if(null == this.mWebConfig){
            this.initConfig();
        }

    }

    /**
     * 检测拦截 Url
     * @param url
     * @return
     */
    public InterceptUrlModel checkUrlIntercept(String url){

        if(null == url){
            return null;
        }

        WebConfigModel config = this.getWebConfig();

        if(null != config && null != config.getIntercept()){
            for (InterceptUrlModel item:config.getIntercept()) {

                if(item.isValid() && url.contains(item.getHost())){
                    return item;
                }

            }
        }

        return null;
    }

    /**
     * 检测资源拦截
     * @param url
     * @return
     */
    public InterceptUrlModel checkUrlResIntercept(String url){

        if(null == url){
            return null;
        }

        WebConfigModel config = this.getWebConfig();

        if(null != config && null != config.getIntercept_res()){
            for (InterceptUrlModel item:config.getIntercept_res()) {

                if(item.isValid() && url.contains(item.getHost())){
                    return item;
                }

            }
        }

        return null;
    }

    /**
     * 检测 js 注入配置
     * @param url
     * @return
     */
    public InjectJsModel checkUrlInject(String url){

        if(null == url){
            return null;
        }

        WebConfigModel config = this.getWebConfig();

        if(null != config && null != config.getInject()){
            for (InjectJsModel item:config.getInject()) {

                // InjectJsModel.isValid requires a non-empty host, so an empty host, which every
                // URL contains, cannot match everything.
                if(item.isValid() && url.contains(item.getHost())){
                    return item;
                }

            }
        }

        return null;
    }

    /**
     * 是否支持外部 Scheme
     * @return true 支持，false 不支持
     */
    public boolean checkSupportScheme(String scheme){

        if(null == scheme){
            return false;
        }

        WebConfigModel config = this.getWebConfig();
        String[] schemes = null;

        if(null != config && null != config.getScheme()){
            schemes = config.getScheme();
        }else{
            // Used when no config is loaded or it has no scheme array; an empty array from the
            // server allows no external scheme.
            schemes = new String[]{"alipay","alipays","mqq","weixin"};
        }

        for (String item:schemes) {
            if(!TextUtils.isEmpty(item) && scheme.startsWith(item)){
                return true;
            }
        }

        return false;
    }

    /**
     * 公共 Js 配置
     * @return
     */
    private WebConfigModel getWebConfig(){
        return this.mWebConfig;
    }

    /**
     * 初始化 Web js 配置
     */
    public void initConfig(){

        QbSdk.initX5Environment(BaseApp.getApp().getApplicationContext(),null);

        ConfigModel model = ConfigManage.get().get("config","web_config",null);

        if(null != model && model.isValid()){
            // The cached copy serves lookups while the request below is pending.
            this.mWebConfig = (WebConfigModel) model.getConfig();
        }

        // Sends the cached version, or 0 when nothing is cached; both scheduler calls use io, so
        // the callback writes mWebConfig from a background thread.
        NetWork.getApi(WebApi.class).getWebConfig(null!= model ? model.getVer() : 0L).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(new Observer<ResultModel<ConfigModel<WebConfigModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultModel<ConfigModel<WebConfigModel>> model) {

                // Only code 0 with data replaces the config; any other reply keeps the cached
                // copy.
                if(null != model && 0 == model.getCode() && null != model.getData()){

                    if(null != model.getData().getConfig()){

                        WebConfigManager.this.mWebConfig = model.getData().getConfig();

                        //保存更新
                        ConfigManage.get().put("config","web_config",model.getData());

                    }

                }

            }

            @Override
            public void onError(Throwable e) {

                // Drops the WebApi service from NetWork; the loaded config stays as it was.
                NetWork.get().removeService(WebApi.class);

            }

            @Override
            public void onComplete() {

            }
        });

    }

}
