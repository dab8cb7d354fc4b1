/*
 * Fetches each page over the network through the CoreApi getItemData call with RxJava. The request
 * runs on the io scheduler and the result is delivered on the Android main thread to onResultNext.
 * A successful page may be written to the cache. Under mode 1 a failed request falls back to a
 * cached copy.
 */
package cn.quavatro.base.core.ui.mvp.presenter;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.base.core.api.CoreApi;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.base.core.ui.mvp.view.DataLoaderInterfaceView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DataLoaderPresenter<T extends DataLoaderInterfaceView> extends BaseDataLoaderPresenter<T> {
    public DataLoaderPresenter(DataLoaderInterfaceView view) {
        super(view);
    }

    protected void loadDataList(final boolean first, final String rurl, final int page, final String base, final boolean fulldata, final int order, final String params) {
        // The current time in milliseconds is sent as an extra argument, so no two requests have
        // identical arguments.
        NetWork.getApi(CoreApi.class).getItemData(rurl, page, base, fulldata, order, params, System.currentTimeMillis()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResultItemsModel>() {
            public void onSubscribe(Disposable d) {
            }

            public void onComplete() {
            }

            public void onError(Throwable e) {
                // The cache is read here only in mode 1. Modes above 10 already checked it in
                // loadNetData, and other modes report the error directly.
                if (DataLoaderPresenter.this.getCacheMode() == 1) {
                    ResultItemsModel model = DataLoaderPresenter.this.getCache(DataLoaderPresenter.this.getCacheName(rurl, page, base, fulldata, order, params));
                    if (model != null) {
                        DataLoaderPresenter.this.onResultNext(rurl, first, fulldata, model);
                        return;
                    }
                }
                // The error code is the throwable's hash code, not a server code.
                DataLoaderPresenter.this.mInterfaceView.loadDataError(rurl, first, e.hashCode(), "连接服务器错误，数据加载失败!");
            }

            @Override
            public void onNext(ResultItemsModel model) {
                // onResultNext may already have advanced the page field, so the cache key uses the
                // page captured for this request.
                DataLoaderPresenter.this.onResultNext(rurl, first, fulldata, model);
                // Only the first pages are cached; modes above 10 give the cache time themselves
                if (DataLoaderPresenter.this.getCacheMode() > 0 && model != null && page < 5) {
                    // For example, mode 1 stores the entry for 2592000, while mode 60 stores it
                    // for 60.
                    int time = DataLoaderPresenter.this.getCacheMode() > 10 ? DataLoaderPresenter.this.getCacheMode() : 2592000;
                    DataLoaderPresenter.this.setCache(DataLoaderPresenter.this.getCacheName(rurl, page, base, fulldata, order, params), model, time);
                }
            }
        });
    }
}
