/*
 * Serves two kinds of ads, splash and feed, from a media server whose base address comes from the
 * "host" parameter given to init. For splash, openSplash reads a cached bean asynchronously and
 * SplashLoadCallback passes it to loadSplash. loadSplash shows a valid cached bean at once while
 * refreshing the cache in the background; otherwise it fetches a splash and shows it through
 * SplashSubscriber. For feed, loadFeeds fills the shared feedItems list, and showFeed rotates
 * through that list with feedIndex, refetching at the end of each round. Clicks open, download or
 * route the target, and clicks and splash exposures are reported back to the server.
 */
package app.media.ad;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.api.ApiClient;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;
import cn.quavatro.core.component.media.ed.bean.SplashMediaBean;
import cn.quavatro.core.module.download.DownloadService;

import app.image2.ImageLoader;
import app.router.UrlRouter;
import app.observer.BaseObserver;
import log.Logger;
import app.storage.CacheManager;
import app.launcher.ActivityLauncher;
import downloader.DownloadTask;
import holder.FeedViewHolder;
import holder.GroupFeedHolder;
import holder.ImageFeedHolder;
import ads.AdListener;
import ad.AdProvider;
import ads.InterstitialListener;
import ad.SplashTimer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Feed state lives on the instance: feedItems and feedLoading are updated on the main thread by
 * the loadFeeds observer, and feedItems and feedIndex are read by showFeed.
 */
public class MediaAdProvider extends AdProvider {
    /**
     * A successful loadFeeds replaces the whole list rather than appending to it; showFeed indexes
     * it with feedIndex modulo its size.
     */
    public final List<NativeMediaBean> feedItems = new ArrayList<>();
    /**
     * Base address for every MediaApi call; init returns false when it is missing or empty.
     */
    public String host;
    public boolean feedLoading = false;
    /**
     * Counts feed shows in the current round and goes back to 0 once it reaches max(3, list size).
     */
    public int feedIndex = 0;

    @Override
    public int getProviderType() {
        return 0;
    }

    @Override
    public boolean isReady(String type) {
        // Only the feed type can be ready here, and only once at least one item has loaded.
        return "feed".equals(type) && feedItems.size() > 0;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean init(Context context, Map<String, String> params) {
        host = params.get("host");
        return !TextUtils.isEmpty(host);
    }

    @Override
    public boolean showInterstitial(Activity activity, Map<String, String> params, boolean isBuildIn, InterstitialListener listener) {
        return false;
    }

    @Override
    public boolean openSplash(Activity activity, Map<String, String> params, ViewGroup container, View view, AdListener listener) {
        // Taken before the asynchronous cache read, so the splash window in showSplash also counts
        // the time spent reading the cache and fetching.
        long startTime = System.currentTimeMillis();
        CacheManager.getInstance().getAsync("ed_media_splash", null, new SplashLoadCallback(this, activity, params, container, view, startTime, listener));
        // Returns at once; the result reaches the listener later through onShow or onError.
        return true;
    }

    public final void loadSplash(Activity activity, Map params, ViewGroup container, View view, long startTime, AdListener listener, Serializable cache) {
        // A cached value is shown only if it is a SplashMediaBean that reports itself valid; null
        // or anything else goes to the network.
        if (cache != null && cache instanceof SplashMediaBean && ((SplashMediaBean) cache).isValid()) {
            // 重新加载最新的内容
            requestSplash(activity, params, true, new BaseObserver<>());
            // Stores null under the splash key right away, so the bean shown now is not read back
            // next time; the refresh started above writes its own bean later from an io thread.
            CacheManager.getInstance().put("ed_media_splash", null, 1);
            showSplash(activity, params, container, view, (SplashMediaBean) cache, startTime, listener);
        } else {
            // This fetch asks for two items: SplashSubscriber shows the first and
            // parseSplashResult caches the second.
            requestSplash(activity, params, false, new SplashSubscriber(this, listener, activity, params, container, view, startTime));
        }
    }

    @Override
    public boolean showFeed(Context context, Map<String, String> params, ViewGroup container, Map<String, Integer> local, AdListener listener) {
        // Shows nothing while feedLoading is set or when no layout ids are given; local must map
        // "image" and "group" to layout ids.
        if (feedLoading || local == null || local.size() < 1) {
            return false;
        }
        if (feedItems.size() < 1) {
            // An empty list starts a fetch and returns false, so the caller has to ask again once
            // the items have arrived.
            loadFeeds(context, params);
            return false;
        }
        int length = feedItems.size();
        // The modulo keeps the index in range when a reload has replaced the list with fewer
        // items.
        NativeMediaBean item = feedItems.get(feedIndex % length);
        if (null == item) {
            return false;
        }
        FeedViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Type 1 or lower uses the image layout, and any type above 1 uses the group layout.
        if (item.getType() <= 1) {
            holder = new ImageFeedHolder(inflater, local.get("image"), container, listener);
        } else if (item.getType() > 1) {
            holder = new GroupFeedHolder(inflater, local.get("group"), container, listener);
        } else {
            Logger.info("loadFeedMedia 未知的类型");
            return false;
        }
        // The container holds only this ad, so any earlier views are removed first.
        container.removeAllViews();
        container.addView(holder.itemView);
        holder.bind(context, item);
        // loadImage runs only for an Activity context; with any other context the holder is bound
        // but its image is not loaded.
        if (context instanceof Activity) {
            holder.loadImage(context, item);
        }
        holder.itemView.setOnClickListener(view -> onFeedClick(listener, item, holder, context, params, view));
        this.feedIndex++;
        // Example with 2 items: shows go item 0, item 1, item 0, then the index resets and a new
        // fetch starts; with 10 items a round is 10 shows.
        if (feedIndex >= Math.max(3, length)) {
            feedIndex = 0;
            loadFeeds(context, params);
        }
        return true;
    }

    /**
     * The listener's second argument is true for non-app items. After the click is handled, it is
     * reported to the server on an io thread.
     */
    public final void onFeedClick(AdListener listener, NativeMediaBean item, FeedViewHolder holder, Context context, Map params, View view) {
        if (null != listener) {
            listener.onClick(getProviderType(), !item.isApp());
        }
        if (item.isApp()) {
            // An app item is launched when its non-empty params pass ActivityLauncher.canLaunch;
            // otherwise it is downloaded and the button label, if there is one, switches to the
            // downloading text.
            if (!TextUtils.isEmpty(item.getParams()) && ActivityLauncher.canLaunch(view.getContext(), item.getParams())) {
                ActivityLauncher.launch(view.getContext(), item.getParams());
            } else {
                if (null != holder.buttonText) {
                    holder.buttonText.setText("正在下载");
                }
                DownloadService.requestDownload(context, new DownloadTask(1, item.getUrl(), item.getTitle()), null);
            }
        } else {
            UrlRouter.getInstance().handle(view.getContext(), view, item.getUrl());
        }
        ApiClient.getInstance().create(host, MediaApi.class)
                .reportEvent(getAppId(), (String) params.get("id"), item.getId(), "click")
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new BaseObserver<>());
    }

    /**
     * Static bridge through which SplashLoadCallback reaches loadSplash.
     */
    public static void dispatchSplashMedia(MediaAdProvider provider, Activity activity, Map params, ViewGroup container, View view, long startTime, AdListener listener, Serializable cache) {
        provider.loadSplash(activity, params, container, view, startTime, listener, cache);
    }

    /**
     * Same flow as onFeedClick but without the button label change.
     */
    public final void onSplashClick(AdListener listener, SplashMediaBean media, Context context, Map params, View view) {
        if (null != listener) {
            listener.onClick(getProviderType(), !media.isApp());
        }
        if (media.isApp()) {
            if (!TextUtils.isEmpty(media.getParams()) && ActivityLauncher.canLaunch(view.getContext(), media.getParams())) {
                ActivityLauncher.launch(view.getContext(), media.getParams());
            } else {
                DownloadService.requestDownload(context, new DownloadTask(1, media.getUrl(), media.getTitle()), null);
            }
        } else {
            UrlRouter.getInstance().handle(view.getContext(), view, media.getUrl());
        }
        ApiClient.getInstance().create(host, MediaApi.class)
                .reportEvent(getAppId(), (String) params.get("id"), media.getId(), "click")
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new BaseObserver<>());
    }

    public final void loadFeeds(Context context, Map<String, String> params) {
        // Asks for 10 items per round.
        ApiClient.getInstance().create(host, MediaApi.class)
                .fetchFeeds(getAppId(), params.get("id"), 10)
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultModel<ArrayList<NativeMediaBean>>>() {
                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull ResultModel<ArrayList<NativeMediaBean>> result) {
                        feedLoading = false;
                        // A null, non-zero-code or empty response keeps the current list, so
                        // rotation goes on over the old items.
                        if (null != result && result.getCode() == 0 && result.getData() != null && result.getData().size() > 0) {
                            getFeedItems(MediaAdProvider.this).clear();
                            getFeedItems(MediaAdProvider.this).addAll(result.getData());
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        feedLoading = false;
                    }
                });
    }

    /**
     * isCache picks the size sent: 1 for the background refresh and 2 for a direct show.
     * parseSplashResult depends on this pairing.
     */
    public final void requestSplash(Context context, Map<String, String> params, boolean isCache, BaseObserver<SplashMediaBean> subscribe) {
        ApiClient.getInstance().create(host, MediaApi.class)
                .fetchSplash(getAppId(), params.get("id"), isCache ? 1 : 2)
                .subscribeOn(Schedulers.io())
                .map(splashMediaBeans -> parseSplashResult(isCache, splashMediaBeans))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscribe);
    }

    public final void showSplash(Context context, Map<String, String> params, ViewGroup container, View view, SplashMediaBean media, long startTime, AdListener listener) {
        ImageLoader loader = BaseApplication.getInstance().getResourceCache();
        // A null or invalid bean, or no image loader, is reported through onError instead of being
        // shown.
        if (null != media && media.isValid() && loader != null) {
            ImageView splash = loader.createViewWithScale(container, -1, -1, 10000.0F, -1, ImageView.ScaleType.FIT_XY);
            loader.loadUriWithRatio(splash, Uri.parse(media.getImage().getUrl()), 10000.0F, media.getImage().getUrl().contains(".gif"));
            container.addView(splash, -1, -1);

            splash.setOnClickListener(view1 -> onSplashClick(listener, media, context, params, view1));
            if (listener != null) {
                listener.onShow(getProviderType());
            }
            int max = 3;
            try {
                if (params.containsKey("max")) {
                    // A non-numeric or null "max" throws here; the exception is swallowed and the
                    // default of 3 seconds stays.
                    max = Integer.parseInt(params.get("max"));
                }
            } catch (Exception ignore) {
            }
            // Show for the rest of the 5 s splash window, but at least "max" seconds
            long waitTime = Math.max((5000L - (System.currentTimeMillis() - startTime)) / 1000, max) * 1000;
            // Example: started 1200 ms ago gives (5000 - 1200) / 1000 = 3 by integer division,
            // max(3, 3) = 3, so 3000 ms; started 300 ms ago gives 4 and 4000 ms; past 5 s the
            // negative first term loses to max.
            SplashTimer timer = new SplashTimer(getProviderType(), listener, waitTime, 1000);
            timer.start();
            // Exposure is reported once for each splash shown.
            ApiClient.getInstance().create(host, MediaApi.class)
                    .reportEvent(getAppId(), params.get("id"), media.getId(), "exposure")
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new BaseObserver<>());
        } else {
            if (listener != null) {
                listener.onError(getProviderType(), "无效的媒体信息!");
            }
        }
    }

    @Override
    public boolean isConfigValid(String type, Map<String, String> params) {
        // Splash and feed both need only a non-empty slot "id"; every other type is rejected.
        if (null == params) {
            return false;
        }
        if ("splash".equals(type)) {
            return !TextUtils.isEmpty(params.get("id"));
        }
        if ("feed".equals(type)) {
            return !TextUtils.isEmpty(params.get("id"));
        }
        return false;
    }

    @Override
    public void preload(Context context, String type, Map<String, String> params) {
        // Only feeds are preloaded; a splash is read from the cache or fetched when it is opened.
        if ("feed".equals(type)) {
            loadFeeds(context, params);
        }
    }

    @Override
    public void clear(String type) {

    }

    /**
     * Static bridges that give the helper classes and the loadFeeds observer access to the
     * provider's state and methods.
     */
    public static List getFeedItems(MediaAdProvider provider) {
        return provider.feedItems;
    }

    public static void setFeedLoading(MediaAdProvider provider, boolean loading) {
        provider.feedLoading = loading;
    }

    public static void showSplashMedia(MediaAdProvider provider, Context context, Map params, ViewGroup view, View splash, SplashMediaBean media, long startTime, AdListener listener) {
        provider.showSplash(context, params, view, splash, media, startTime, listener);
    }

    /**
     * Runs inside the Rx map on an io thread and decides both what is shown now and what is cached
     * for the next launch.
     */
    public static SplashMediaBean parseSplashResult(boolean isCache, ResultModel splashMediaBeans) throws Exception {
        SplashMediaBean media = null;
        // A null result, a non-zero code or empty data yields null.
        if (null == splashMediaBeans || splashMediaBeans.getCode() != 0 || splashMediaBeans.getData() == null || ((ArrayList) splashMediaBeans.getData()).size() < 1) {
            return null;
        }
        media = (SplashMediaBean) ((ArrayList) splashMediaBeans.getData()).get(0);
        // A splash from the cache is already showing: keep the fresh one for next time; otherwise show the first and keep the next
        if (isCache) {
            CacheManager.getInstance().put("ed_media_splash", media, 3600 * 24);
        } else {
            // With two items, item 0 is shown now and item 1 is cached for next time; with one
            // item, that same item is shown and also cached.
            CacheManager.getInstance().put("ed_media_splash", ((ArrayList) splashMediaBeans.getData()).size() > 1 ? (Serializable) ((ArrayList) splashMediaBeans.getData()).get(1) : media, 3600 * 24);
            return media;
        }
        // On the refresh path nothing from this response is shown, because a cached splash is
        // already on screen.
        return null;
    }
}
