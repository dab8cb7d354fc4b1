/*
 * Turns app urls into screen launches. intercept tests the url against a fixed sequence of path
 * checks, and the first one that matches decides the result. Most matched routes return true even
 * when they open nothing, such as a page id below 1. The collection and category routes return
 * whether a screen was actually started, and an unmatched url returns false. The single and
 * multiple page routes first try the app's page cache, then fetch from the server on an io thread
 * and handle the reply on the main thread. A successful reply is cached under the same key the
 * next lookup reads.
 */
package app.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.ui.common.CommonDataViewActivity;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.feed.FeedDateCardActivity;
import cn.quavatro.xinyu.ui.feedback.FeedbackActivity;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import cn.quavatro.xinyu.ui.poster.PosterCollectionFragment;
import cn.quavatro.xinyu.ui.splash.SplashActivity;
import cn.quavatro.xinyu.ui.user.member.MemberPayFragment;

import java.util.ArrayList;

import app.router.UrlRouter.UrlHandler;

import app.core.BundleArguments;

import app.toast.Alerts;

import app.launcher.ActivityLauncher;

import uriutil.UriUtils;

import api.UpdateApi;

import app.api.ApiClient;

import app.observer.BaseObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class UrlRouter extends UrlHandler {

    public static final String MANAGE_CATEGORY_PATTERN = "/poster/manage/category/(\\d+)";
    public static final String CATEGORY_PATTERN = "/poster/category/(\\d+)";
    public static final String POSTER_PATTERN = "/poster/(\\d+)";
    public static final String COLLECTION_PATTERN = "/poster/collection/(\\w+)";
    public static final String FEEDBACK_PATH = "/feedback.html";
    public static final String MEMBER_PAY_PATH = "/member/pay.html";

    // Relative paths are resolved against the app's view scheme
    public static Uri toUri(String url) {
        if (url == null) {
            return Uri.parse("http://app.example");
        }
        if (url.startsWith("/")) {
            return Uri.parse("zaoanxinyu://view" + url);
        }
        return Uri.parse(url);
    }

    @Override
    public boolean intercept(@NonNull Context context, Object object, String url, boolean reload) {
        // A null url is reported as handled, so no further checks run on it.
        if (url == null) {
            return true;
        }
        if (UrlHandler.regexMatches(POSTER_PATTERN, url)) {
            long pid;
            try {
                // A missing or non-numeric id makes parseLong throw, and it is caught here, so the
                // editor still opens with id 0.
                pid = Long.parseLong(UrlHandler.regexGroupOr(url, POSTER_PATTERN, null));
            } catch (Exception e) {
                pid = 0;
            }
            new DrawingEditerActivity.Builder(context, new PosterSource("tid", pid))
                    .setImageFill("true".equals(UriUtils.getString(toUri(url), "fill", "")))
                    .start(context);
            return true;
        }
        // A case-insensitive substring test, so these fragments match anywhere in the url,
        // including inside the query. A missing date parameter is passed as 0.
        if (url.toLowerCase().contains("/hearty") || url.toLowerCase().contains("/feed/date")) {
            Uri uri = toUri(url);
            FeedDateCardActivity.launch(context, UriUtils.getLong(uri, "date", 0L), null);
            return true;
        }
        // Returns false when the captured group is empty or the launcher refuses the intent, so
        // the route then counts as unhandled.
        if (UrlHandler.regexMatches(COLLECTION_PATTERN, url)) {
            boolean open = false;
            Uri uri = toUri(url);
            String group = UrlHandler.regexGroupOr(url, COLLECTION_PATTERN, null);
            if (!TextUtils.isEmpty(group)) {
                BundleArguments arguments = new PosterCollectionFragment.CollectionArgs(group, UriUtils.getLong(uri, "id", 0L),
                        UriUtils.getString(uri, "title", ""), UriUtils.getLong(uri, "v", 0L));
                open = ActivityLauncher.start(context, FragmentContainerActivity.createFragmentIntent(context,
                        PosterCollectionFragment.class, arguments.toBundle(), false));
            }
            return open;

        }
        if (UrlHandler.regexMatches(CATEGORY_PATTERN, url)) {
            boolean open = false;
            long pid;
            try {
                pid = Long.parseLong(UrlHandler.regexGroupOr(url, CATEGORY_PATTERN, null));
            } catch (Exception e) {
                pid = 0;
            }
            Uri uri = toUri(url);
            String title = UriUtils.getString(uri, "title", "");
            // Ids below 1, including unparseable ones that fell back to 0, open nothing and return
            // false.
            if (pid >= 1) {
                BundleArguments arguments = new PosterCollectionFragment.CollectionArgs("category", pid, title,
                        UriUtils.getLong(uri, "v", 0L));
                open = ActivityLauncher.start(context, FragmentContainerActivity.createFragmentIntent(context,
                        PosterCollectionFragment.class, arguments.toBundle(), false));

            }
            return open;
        }

        if (UrlHandler.regexMatches(MANAGE_CATEGORY_PATTERN, url)) {
            // The captured digits go straight into the request path, e.g.
            // "/poster/manage/category/7" gives "app/template/list?category=7&view=category".
            DataViewBean dataViewBean = new DataViewBean("template", "分类模版",
                    "app/template/list?category=" + UrlHandler.regexGroupOr(url, MANAGE_CATEGORY_PATTERN, null) + "&view=category",
                    new int[]{101}, true, true, true, 2, true,
                    "暂无更多投稿", "我是有底线的哦", -1);

            Bundle extras = new Bundle();
            extras.putString("page", "manage");
            extras.putString("drawing_scene", "edit");

            CommonDataViewActivity.startWithArguments(context, "" + dataViewBean.getName(), dataViewBean, 6, extras);
            return true;
        }
        // If a MainViewActivity is already tracked, it is reopened on the tab named by "key".
        // Otherwise the splash screen starts, and the key is not passed on.
        if (url.contains("/main/view.html")) {
            Uri uri = toUri(url);
            String tag = UriUtils.getString(uri, "key", "");
            if (App.getInstance2().getLauncher().getActivityTracker().findActivity(MainViewActivity.class) != null) {
                MainViewActivity.startWithTag(context, tag, "route");
            } else {
                SplashActivity.startSplashWithTag(context, true, null, null);
            }
            return true;
        }

        // FEEDBACK_PATH is used as a regex, so its "." matches any character, not only a literal
        // dot.
        if (UrlHandler.regexMatches(FEEDBACK_PATH, url)) {
            FeedbackActivity.launch(context, true);
            return true;
        }

        if (UrlHandler.regexMatches(MEMBER_PAY_PATH, url)) {
            Intent intent = FragmentContainerActivity.createFragmentIntent(context, MemberPayFragment.class, null, true);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android rejects the launch.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        // "/page/views.html" does not contain "/page/view.html", so the multi-view check below is
        // not shadowed by this one.
        if (url.contains("/page/view.html")) {
            Uri uri = toUri(url);
            long id = UriUtils.getLong(uri, "id", 0L);
            // The cache is used when the parameter is absent, because the default is "true". Any
            // value other than exactly "true", such as "1", skips it.
            boolean cache = "true".equals(UriUtils.getString(uri, "cache", "true"));
            if (id < 1) {
                return true;
            }
            if (cache) {
                // Any failure while reading the cache is swallowed and falls through to the
                // network fetch. The key for id 42 is "data_view_42", the same key written on
                // success below.
                try {
                    DataViewBean dataView = App.getInstance2().getPageCache().get("data_view_" + id);
                    if (dataView != null && dataView.isValid()) {
                        CommonDataViewActivity.start(context, dataView.getName(), dataView);
                        return true;
                    }
                } catch (Exception e) {

                }
            }
            // intercept returns true as soon as the request is subscribed, before any reply
            // arrives; the screen opens later from onNext.
            ApiClient.create(UpdateApi.class)
                    .getDataView(id + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResultModel<DataViewBean>>() {
                        @Override
                        public void onNext(@NonNull ResultModel<DataViewBean> result) {
                            // A reply opens the page only when code is 0 and the data is present
                            // and valid. Anything else shows the server's message as a warning,
                            // and nothing is cached.
                            if (result.getCode() == 0 && result.getData() != null && result.getData().isValid()) {
                                CommonDataViewActivity.start(context, result.getData().getName(), result.getData());
                                // The view is cached only after it has been opened, so a later
                                // request with cache enabled skips the network.
                                App.getInstance2().getPageCache().put("data_view_" + id, result.getData(), 0L);
                            } else {
                                Alerts.showWarning(null, result.getMsg() + "", null);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Alerts.showError(null, "获取View信息失败,请重试!", null);
                        }
                    });
            return true;
        }

        if (url.contains("/page/views.html")) {
            Uri uri = toUri(url);
            long id = UriUtils.getLong(uri, "id", 0L);
            String title = UriUtils.getString(uri, "title", "");
            // Unlike cache, tab defaults to false and is true only for the exact value "true".
            boolean tab = "true".equals(UriUtils.getString(uri, "tab", ""));
            boolean cache = "true".equals(UriUtils.getString(uri, "cache", "true"));
            if (id < 1) {
                return true;
            }
            if (cache) {
                try {
                    ArrayList<DataViewBean> list = App.getInstance2().getPageCache().get("data_views_" + id);
                    // An empty cached list counts as a miss and triggers a fetch, keyed
                    // "data_views_" plus the id.
                    if (list != null && list.size() > 0) {
                        openDataViews(context, title, list, tab);
                        return true;
                    }
                } catch (Exception e) {

                }
            }
            ApiClient.create(UpdateApi.class)
                    .getDataViews(id + "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResultModel<ArrayList<DataViewBean>>>() {
                        @Override
                        public void onNext(@NonNull ResultModel<ArrayList<DataViewBean>> result) {
                            // An empty list from the server is treated like a failure: the message
                            // is shown and nothing is cached.
                            if (result.getCode() == 0 && result.getData() != null && result.getData().size() > 0) {
                                openDataViews(context, title, result.getData(), tab);
                                App.getInstance2().getPageCache().put("data_views_" + id, result.getData(), 0L);
                            } else {
                                Alerts.showWarning(null, result.getMsg() + "", null);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Alerts.showError(null, "获取Views信息失败,请重试!", null);
                        }
                    });
            return true;
        }
        return false;
    }

    @Override
    public boolean execute(@NonNull Context context, Object object, String method, String params, String callback) {
        return false;
    }

    // Only a single data view is opened directly
    public void openDataViews(Context context, String title, ArrayList<DataViewBean> viewBeans, boolean tab) {
        // The two size checks together require exactly one element with a non-null first entry. An
        // empty list, a list of two or more, or a null first entry opens nothing.
        if (viewBeans != null && viewBeans.size() >= 1 && viewBeans.size() <= 1 && viewBeans.get(0) != null) {
            DataViewBean viewBean = viewBeans.get(0);
            CommonDataViewActivity.start(context, viewBean.getName(), viewBean);
        }
    }
}
