/*
 * Loads pages with a subclass-supplied synchronous getDataList instead of a network API. An
 * AsyncTask runs getDataList in the background and hands the result to onResultNext on the main
 * thread. No cache entry is written here, though the cache-first lookup in loadNetData still
 * applies for modes above 10.
 */
package cn.quavatro.base.core.ui.mvp.presenter;

import android.os.AsyncTask;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.base.core.ui.mvp.view.DataLoaderInterfaceView;

public abstract class OtherDataLoaderPresenter<T extends DataLoaderInterfaceView> extends BaseDataLoaderPresenter<T> {
    public OtherDataLoaderPresenter(DataLoaderInterfaceView view) {
        super(view);
    }

    protected void loadDataList(final boolean first, final String rurl, final int page, final String base, final boolean fulldata, final int order, final String params) {
        // A new task is built for every load, because an AsyncTask can be executed only once.
        final AsyncTask<Void, Void, ResultItemsModel> loadTask = new AsyncTask<Void, Void, ResultItemsModel>() {
            protected ResultItemsModel doInBackground(Void... voids) {
                return OtherDataLoaderPresenter.this.getDataList(first, rurl, page, base, fulldata, order, params);
            }

            protected void onPostExecute(ResultItemsModel resultItemsModel) {
                // A null result from getDataList is reported by onResultNext as an unknown-error
                // failure with code -1.
                OtherDataLoaderPresenter.this.onResultNext(rurl, first, fulldata, resultItemsModel);
            }
        };
        loadTask.execute(new Void[0]);
    }

    /**
     * Runs off the main thread, so it may block on I/O. It returns null to signal failure.
     */
    protected abstract ResultItemsModel getDataList(boolean first, String rurl, int page, String base, boolean fulldata, int order, String params);
}
