package cn.quavatro.dataview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.HashMap;

import app.dataview.DataViewHost;
import app.menu.ViewSwitcher;
import app.presenter.DataListener;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;
import state.StatefulPage;
import statusviews.StatusViewFactory;

/**
 * The data-view hooks that DataViewActivity and DataViewFragment share. The hooks have several
 * names; each default calls the next, so a page overrides whichever it uses. Item taps do nothing
 * unless a page overrides onItemClick/onLongClick.
 */
public interface DataViewPage<T extends DataViewHost> extends StatefulPage, CustomRecyclerView.OnLoadListener, DataListener {

    DataViewBean getDataViewBean();

    T getDataView();

    String getString(int resId);

    /**
     * Adds the status pages to layout and makes the host of the page's bean in it, whose item
     * taps, page requests and load events come to this page.
     */
    default T setUpDataView(StatusRefreshLayout layout) {
        DataViewBean bean = getDataViewBean();
        setStatusViews(layout);
        T host = createDataView(bean, layout);
        if (host != null) {
            host.setOnItemListener(this);
            host.setDataListener(this);
        }
        return host;
    }

    default void loadData() {
        if (getDataView() != null) {
            getDataView().reload();
        }
    }

    default T createDataView(DataViewBean bean, StatusRefreshLayout layout) {
        return createDataViewAdapter(bean, layout);
    }

    default T createDataViewAdapter(DataViewBean bean, StatusRefreshLayout layout) {
        return createPageHost(bean, layout);
    }

    /**
     * Pages that show a list override this or one of the two names above.
     */
    default T createPageHost(DataViewBean bean, StatusRefreshLayout layout) {
        return null;
    }

    default void setStatusViews(@NonNull ViewSwitcher switcher) {
        initStatusViews(switcher);
    }

    /**
     * The loading page, and empty and error pages that carry the bean's empty text and a reload
     * button.
     */
    default void initStatusViews(@NonNull ViewSwitcher switcher) {
        DataViewBean bean = getDataViewBean();
        String empty = bean == null || bean.getEmptyText() == null ? getString(R.string.string_status_text_empty) : bean.getEmptyText();
        switcher.addPage("loading", StatusViewFactory.createLoadingPage(R.layout.status_common_loading_view_page, 0, 0, null, "Loading..."));
        switcher.addPage("empty", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_empty, null, empty, null, null));
        switcher.addPage("error", StatusViewFactory.createPage(R.layout.status_common_view_page, 0, R.drawable.ic_status_error,
                R.string.string_msg_data_load_error, R.string.string_status_text_empty, R.string.string_reload, "reload"));
    }

    @Override
    default void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
    }

    @Override
    default boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    /**
     * A new StatusRefreshLayout (R.id.refreshLayout) added to root, filling the rest of a
     * LinearLayout or else the whole root; not added when root is null.
     */
    static StatusRefreshLayout addRefreshLayout(Context context, ViewGroup root) {
        StatusRefreshLayout layout = new StatusRefreshLayout(context);
        layout.setId(R.id.refreshLayout);
        if (root instanceof LinearLayout) {
            root.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else if (root != null) {
            root.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return layout;
    }

    /**
     * Keeps the host's pages in data; false when there is no host or they could not be kept.
     */
    @Override
    default boolean onSaveState(Bundle outState, HashMap<String, Serializable> data) {
        T host = getDataView();
        if (host == null) {
            return false;
        }
        try {
            host.saveState(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
