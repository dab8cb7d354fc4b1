package cn.quavatro.xinyu;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdManager;

import app.account.AccountManager;
import app.api.ApiClient;
import app.feedback.FeedbackManager;
import app.image.fresco.FrescoImageEngine;
import app.image2.ImageLoader;
import app.image2.ImageLoaderHost;
import app.manager.ServiceLocator;
import app.poster.mapper.PosterBeanTypeMapper;
import app.poster.mapper.PosterItemCellTypeMapper;
import app.push.PushManager;
import app.push.handler.PushMessageHandler;
import app.router.UrlRouter;
import app.settings.SettingsStore;
import app.share.sdk.AlipayShare;
import app.share.sdk.QqShare;
import app.share.sdk.WeiboShare;
import app.share.sdk.WxShare;
import app.storage.BackupFileSource;
import app.util.Resolver;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.base.factory.BeanFactory;
import cn.quavatro.base.factory.ItemCellFactory;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.common.utils.Constant;
import cn.quavatro.xinyu.module.bean.AppBeanFactory;
import cn.quavatro.xinyu.module.cell.AppItemCellFactory;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import filecache.FileStore;

/**
 * The application: the launcher's callbacks start the app's own services.
 */
public class App extends BaseApplication implements ImageLoaderHost {

    public static App getInstance() {
        return (App) BaseApplication.getInstance();
    }

    public static App getInstance2() {
        return getInstance();
    }

    public static App get() {
        return getInstance();
    }

    public static App getApp() {
        return getInstance();
    }

    @Override
    public ImageLoader getImageLoader() {
        return this.getResourceCache();
    }

    /**
     * Empties what getCacheSize measures.
     */
    public void clearCaches() {
        new FileStore(ServiceLocator.get(BackupFileSource.class).getDirectory(this.getApplicationContext())).clear();
    }

    public SettingsStore getStorage() {
        return SettingsStore.getInstance();
    }

    /**
     * The ad, task and hint features only run once the user has agreed to the privacy terms.
     */
    public boolean needsBackupSync() {
        return this.getLauncher().isPermissionAgreed();
    }

    @Override
    public ImageLoader createResourceCache() {
        // The engine initialises Fresco the first time it is built.
        return new FrescoImageEngine(this, null);
    }

    @Override
    protected ImagePipelineConfig getImagePipelineConfig() {
        // BaseApp initialises Fresco before createResourceCache runs, so it takes the engine's pipeline here.
        return FrescoImageEngine.createImagePipeline(this, 500);
    }

    @Override
    public String getApiRootUrl() {
        return Constant.API_ROOT;
    }

    /**
     * Every request of the app's client carries the signed-in account's session.
     */
    @Override
    public ApiClient.Callback createCallback() {
        return () -> {
            Map<String, String> headers = new HashMap<>();
            UserToken token = getCurrentUserToken();
            if (token != null) {
                headers.put("sesid", token.getToken());
            }
            return headers;
        };
    }

    @Override
    public UserToken getCurrentUserToken() {
        return AccountManager.getInstance().getUserToken();
    }

    @Override
    public void registerExtraCells(List<UrlRouter.UrlHandler> resolvers) {
        // The session's commands (logout, load_rule, load_config), then the app's own pages and
        // commands (posters, cards, collections...).
        resolvers.add(new app.router.SessionUrlCommandHandler());
        resolvers.add(new app.route.UrlRouter());
    }

    @Override
    public void registerBeanTypes(List<Resolver<Integer, Class<? extends BaseBean>>> resolvers) {
        super.registerBeanTypes(resolvers);
        // The app's own list items (cards, copy texts, resources...), by their "cate".
        resolvers.add(new PosterBeanTypeMapper());
    }

    @Override
    public void registerItemCells(List<Resolver<Integer, Class<? extends ItemCell>>> resolvers) {
        super.registerItemCells(resolvers);
        resolvers.add(new PosterItemCellTypeMapper());
    }

    @Override
    public BeanFactory getBeanFactory() {
        // The drawing board's list items (shades, shapes, stickers, fonts...) by their "cate".
        return new AppBeanFactory();
    }

    @Override
    public ItemCellFactory getItemCellFactory() {
        return new AppItemCellFactory();
    }

    @Override
    public void onPreInit(@NonNull Context context) {
        SettingsStore.init();
        // Image views need Fresco before the first screen inflates them.
        this.getResourceCache();
    }

    @Override
    public void onMainInit(@NonNull Context context) {
        AdManager.getInstance().init(context);
    }

    @Override
    public void onUmengInit(@NonNull Context context) {
    }

    @Override
    public void onPostInit(@NonNull Context context) {
        FeedbackManager.getInstance().init(this);
        // Sign-in, share and pay platforms: SocialManager builds each from its setup on first use.
        WxShare.setup("YOUR_APP_KEY");
        QqShare.setup("YOUR_APP_KEY");
        WeiboShare.setup("YOUR_APP_KEY", "YOUR_REDIRECT_URL");
        AlipayShare.setup("YOUR_APP_KEY");
        PushManager.getInstance().init(context, new PushMessageHandler());
    }

    @Override
    public void onCoreInit(@NonNull Context context, int level) {
    }
}
