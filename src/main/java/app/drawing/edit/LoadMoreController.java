/*
 * Drives a paged RecyclerView list: a LoadmodeHelper attached to the list calls back into this
 * controller, which forwards refresh and load requests to a DataPresenter, and the presenter
 * reports back through onLoaded, onLoadFinished and showError, which rebuild the adapter's rows. A
 * single FooterBean instance serves as the footer row; its code and text are changed with
 * footer.set, and it is found by scanning the adapter for a FooterBean. Optional fixed items in
 * data are put back at the top when a refresh result arrives. Saved state combines the adapter's
 * state, the load-more flag and the presenter's state.
 */
package app.drawing.edit;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.module.bean.other.FooterBean;
import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.xinyu.module.drawing.cell.common.FooterItemCell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.menu.ViewPage;
import app.menu.ViewSwitcher;

import app.state.Stateful;

import app.display.DisplayUtils;

import app.presenter.DataListener;
import app.presenter.DataPresenter;

public class LoadMoreController<A extends GodSimpleCellRecyclerAdapter> implements LoadmodeHelper.Callback, DataListener, ViewSwitcher.ChildEventListener, Stateful {

    public final LoadmodeHelper loadHelper;
    public final FooterBean footer;
    public final RecyclerView recyclerView;
    public final A adapter;
    /**
     * Set through setListener and may be null; every method that uses it checks for null first.
     */
    public DataPresenter listener;
    // fixed items kept at the top of the list on every refresh
    public final List data;

    /**
     * The cast selects the List overload, so no fixed items are kept.
     */
    public LoadMoreController(RecyclerView list, A adapter) {
        this(list, adapter, (List) null);
    }

    /**
     * The given list is copied, so later changes to the caller's list do not affect the fixed
     * items. The footer cell type is registered on the adapter before the adapter is set on the
     * list, and the helper is attached last.
     */
    public LoadMoreController(RecyclerView list, A adapter, List data) {
        this.loadHelper = new LoadmodeHelper(DisplayUtils.dp(100), this);
        this.footer = new FooterBean();
        this.adapter = adapter;
        this.recyclerView = list;
        this.data = data == null ? null : new ArrayList(data);
        adapter.addCell(new FooterItemCell(this));
        list.setAdapter(adapter);
        this.loadHelper.attach(list);

    }

    /**
     * Wraps a single object as the only fixed item; for example, passing a header object gives
     * data = [header]. A null argument leaves data null.
     */
    public LoadMoreController(RecyclerView list, A adapter, Object data) {
        this.loadHelper = new LoadmodeHelper(DisplayUtils.dp(100), this);
        this.footer = new FooterBean();
        this.adapter = adapter;
        this.recyclerView = list;
        this.data = data == null ? null : new ArrayList();
        adapter.addCell(new FooterItemCell(this));
        list.setAdapter(adapter);
        this.loadHelper.attach(list);
        if (data != null) {
            this.data.add(data);
        }

    }

    @Override
    public void onNotify(String flag, Object loadInfo) {
    }

    @Override
    public void onLoaded(String flag, boolean refresh, boolean hasNext, List source, List list) {
        // Further pages can be requested only while the presenter says another page exists.
        this.loadHelper.setEnableLoadMore(hasNext);
        // A refresh result replaces every row with the fixed items, followed by the new page.
        if (refresh) {
            if (this.adapter != null) {
                this.adapter.getDatas().clear();
            }

            if (this.data != null) {
                this.adapter.getDatas().addAll(this.data);
            }
        } else {
            // For a later page, the old footer is removed so the new rows are added after the last
            // real row, and the footer is re-appended below them.
            int position = this.findFooterIndex();
            if (position >= 0) {
                this.adapter.removeItem(position, true);
            }
        }

        this.adapter.appendItems(list, true);
        // The footer is added back only when there is another page to load.
        if (hasNext) {
            this.footer.set(1, "");
            this.adapter.appendItem(this.footer, true);
        }

        this.loadHelper.completeLoad();
    }

    @Override
    public void onRefresh() {
        // Without a presenter, a refresh from the helper does nothing.
        if (this.listener != null) {
            this.listener.refresh();
        }

    }

    public void setListener(DataPresenter listener) {
        this.listener = listener;
    }

    @Override
    public void onChildEvent(ViewPage provider, String event, String message) {
        // Only the "reload" event is handled. It turns off load-more and shows the footer with
        // code 1, either updating the existing footer row in place or appending one, and then asks
        // the presenter to refresh.
        if ("reload".equals(event)) {
            if (this.loadHelper != null && this.adapter != null) {
                this.loadHelper.setEnableLoadMore(false);
                this.footer.set(1, "");
                int position = this.findFooterIndex();
                if (position < 0) {
                    this.adapter.appendItem(this.footer, true);
                } else {
                    this.adapter.notifyItemChanged(position);
                }
            }

            if (this.listener != null) {
                this.listener.refresh();
            }
        }

    }

    @Override
    public void onLoadFinished(String flag, boolean noMore) {
        // When noMore is true and fixed items exist, the whole list is rebuilt as the fixed items
        // plus the footer, so any loaded rows are dropped. Without fixed items, the footer is
        // appended or updated in place. When noMore is false, only the footer is removed.
        this.loadHelper.setEnableLoadMore(false);
        int position = this.findFooterIndex();
        if (noMore) {
            this.footer.set(2, "没有更多数据~");
            if (this.data != null) {
                this.adapter.getDatas().clear();
                this.adapter.getDatas().addAll(this.data);
                this.adapter.getDatas().add(this.footer);
                this.adapter.notifyDataSetChanged();
            } else if (position < 0) {
                this.adapter.appendItem(this.footer, true);
            } else {
                this.adapter.notifyItemChanged(position);
            }
        } else if (position >= 0) {
            this.adapter.removeItem(position, true);
        }

        this.loadHelper.completeLoad();
    }

    /**
     * Resets the presenter, then detaches both the adapter and the helper from the list.
     */
    public void resetList() {
        if (this.listener != null) {
            this.listener.reset();
        }

        this.recyclerView.setAdapter(null);
        this.loadHelper.detach(this.recyclerView);
    }

    public A getAdapter() {
        return this.adapter;
    }

    /**
     * Linear scan that returns the first FooterBean position or -1. For rows [a, b, footer] it
     * returns 2. Callers depend on there being at most one footer.
     */
    public final int findFooterIndex() {
        int itemCount = this.adapter.getItemCount();
        for(int i = 0; i < itemCount; ++i) {
            if (this.adapter.getItem(i) instanceof FooterBean) {
                return i;
            }
        }

        return -1;
    }

    public void loadPage(String flag, int page, int rows, String params) {
        // Always clears the list before loading.
        this.loadPageWithReset(flag, page, rows, params, true);
    }

    /**
     * Does nothing at all, not even a footer update, when no presenter is set. With reset, the
     * list becomes just the footer and the fixed items are not re-added here; otherwise the footer
     * is appended or updated. The presenter is then asked to load, with false as its second
     * argument.
     */
    public void loadPageWithReset(String flag, int page, int rows, String params, boolean reset) {
        if (this.listener != null) {
            this.loadHelper.setEnableLoadMore(false);
            this.footer.set(1, "");
            if (reset) {
                this.adapter.getDatas().clear();
                this.adapter.getDatas().add(this.footer);
                this.adapter.notifyDataSetChanged();
            } else {
                int position = this.findFooterIndex();
                if (position < 0) {
                    this.adapter.appendItem(this.footer, true);
                } else {
                    this.adapter.notifyItemChanged(position);
                }
            }

            this.listener.load(flag, false, page, rows, params);
        }

    }

    @Override
    public boolean saveState(HashMap<String, Serializable> state) {
        if (this.adapter != null) {
            this.adapter.saveState(state);
        }

        state.put("enableLoadMore", this.loadHelper.isEnableLoadMore());
        return this.listener != null ? this.listener.saveState(state) : false;
    }

    @Override
    public void restoreState(HashMap<String, Serializable> state) throws Exception {
        if (this.listener != null) {
            this.listener.restoreState(state);
        }

        if (this.adapter != null) {
            this.adapter.restoreState(state);
            int position = this.findFooterIndex();
            if (position >= 0) {
                this.adapter.removeItem(position, false);
            }
        }

        if (this.loadHelper != null) {
            // The saved load-more flag is unboxed directly from the map.
            this.loadHelper.setEnableLoadMore((Boolean)state.get("enableLoadMore"));
        }

    }

    @Override
    public void showError(String flag, boolean refresh, int code, String message) {
        // Concatenating with "" always yields a String; a null message becomes the text "null".
        this.footer.set(3, "" + message);
        // An error on a refresh with fixed items rebuilds the list as the fixed items plus the
        // error footer. Otherwise the footer is appended or updated in place.
        if (refresh && this.data != null) {
            this.adapter.getDatas().clear();
            this.adapter.getDatas().addAll(this.data);
            this.adapter.getDatas().add(this.footer);
            this.adapter.notifyDataSetChanged();
        } else {
            int position = this.findFooterIndex();
            if (position < 0) {
                this.adapter.appendItem(this.footer, true);
            } else {
                this.adapter.notifyItemChanged(position);
            }
        }

        this.loadHelper.completeLoad();
    }
}
