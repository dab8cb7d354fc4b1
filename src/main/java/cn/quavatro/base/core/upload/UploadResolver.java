/*
 * Resolves an UploadClient for a scene. It first reads an UploadConfig from the app cache and
 * falls back to a synchronous API call on a miss, caching the fetched config. It then builds a
 * client through an optional caller resolver before trying the built-in choice by client name. The
 * network call blocks the calling thread whenever the cache misses. The result is null when no
 * valid config or no client can be obtained.
 */
package cn.quavatro.base.core.upload;

import cn.quavatro.base.BaseApp;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.base.core.api.CoreApi;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.core.upload.client.UploadClient;
import cn.quavatro.base.core.upload.client.impl.COSUploadClient;
import cn.quavatro.base.core.upload.client.impl.OSSUploadClient;
import cn.quavatro.base.core.upload.client.impl.QiNiuUploadClient;
import cn.quavatro.base.core.upload.engine.impl.OkHttpEngine;

import java.io.IOException;

import retrofit2.Response;

public class UploadResolver {
    public static UploadClient get(String scene) {
        return get(scene, null);
    }

    /**
     * The caller resolver goes first. If it returns null or throws, the exception is printed and
     * the built-in mapping is tried, so a caller only needs to handle the clients it adds.
     */
    public static UploadClient get(String scene, UserUploadResolver configCallback) {
        UploadResolver resolver = new UploadResolver();

        UploadConfig config = resolver.getUploadConfig(scene);
        if (null == config) return null;

        UploadClient client = null;
        if (null != configCallback) {
            try {
                client = configCallback.getSupportClient(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == client) {
            try {
                client = resolver.getSupportClient(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return client;
    }

    /**
     * Maps the client names cos, oss and qiniu to clients that share the app's OkHttp client; any
     * other name yields null. Each constructor throws when its required params are missing, and
     * get catches that.
     */
    private UploadClient getSupportClient(UploadConfig config) throws Exception {
        if ("cos".equals(config.getClient())) {
            return new COSUploadClient(new OkHttpEngine(NetWork.get().getOkHttpClient()), config.getParams());
        } else if ("oss".equals(config.getClient())) {
            return new OSSUploadClient(new OkHttpEngine(NetWork.get().getOkHttpClient()), config.getParams());
        } else if ("qiniu".equals(config.getClient())) {
            return new QiNiuUploadClient(new OkHttpEngine(NetWork.get().getOkHttpClient()), config.getParams());
        }
        return null;
    }


    private UploadConfig getUploadConfig(String scene) {
        try {
            // A cached config is reused only while it is still valid. A missing entry, a failed
            // cast or a cache error falls through to the network.
            UploadConfig config = (UploadConfig) BaseApp.getApp().getCache().get("upload_config_" + scene);
            if (null != config && config.isValid()) {
                return config;
            }
        } catch (Exception e) {
        }
        try {
            Response<ResultModel<UploadConfig>> res = NetWork.getApi(CoreApi.class).getUploadParams(scene).execute();
            // Accepts only HTTP 200 with body code 0 and a valid config; anything else ends in
            // null.
            if (null != res && res.code() == 200 && res.body().getCode() == 0 && null != res.body().getData() && res.body().getData().isValid()) {
                // The cache lifetime is expiry minus 600, but at least 60. An expiry of 3600
                // caches for 3000, and an expiry of 500 caches for 60.
                BaseApp.getApp().getCache().set("upload_config_" + scene, res.body().getData(), Math.max(60, res.body().getData().getExpiry() - 600));
                return res.body().getData();
            }
        } catch (IOException e) {
            ELog.e("Token获取失败:" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Hook that lets a caller build its own UploadClient from the config; returning null defers to
     * the built-in mapping.
     */
    public interface UserUploadResolver {

        UploadClient getSupportClient(UploadConfig config) throws Exception;
    }
}
