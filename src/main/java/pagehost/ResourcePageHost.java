/*
 * createView hands off to createRecyclerView, which builds the grouped adapter, adds the cells in
 * order (the given ones, then the bean's cids, then the hook's) and then chooses the layout
 * manager. refreshData fills the "header" and "data" groups, and setFooterStatus keeps at most one
 * FooterBean at the end of "footer". Until the adapter exists, the item methods return null or 0
 * and the update methods do nothing. saveState, restoreState and release call the base first and
 * then pass on to the adapter.
 */
package pagehost;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dataview.DataViewHost;
import app.presenter.DataPresenter;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.module.bean.other.FooterBean;
import cn.quavatro.xinyu.module.drawing.cell.common.FooterItemCell;
import host.ResourcePageHostPlaceholder;

/**
 * Data view whose items are shown by a list with a grouped cell adapter ("header", "data" and
 * "footer"). The cells are those given, those the bean's cids name, and those the adapter hook
 * (configureAdapter / initAdapter / setupAdapter) adds.
 */
public class ResourcePageHost extends DataViewHost<RecyclerView> implements ResourcePageHostPlaceholder {

    /**
     * This stays null until createRecyclerView runs, so every method that reads it checks for null
     * first.
     */
    public GodCellRecyclerAdapter adapter;

    public ResourcePageHost(DataViewBean bean, StatusRefreshLayout layout, DataPresenter presenter, ItemCell... cells) {
        super(bean, layout, presenter, cells);
    }

    @Override
    public RecyclerView createView(ViewGroup group, DataViewBean bean, ItemCell... cells) {
        return createRecyclerView(group, bean, cells);
    }

    /**
     * Builds the list with its adapter and layout: spanNum 1 or less a linear list, else a
     * grid, staggered when the bean says so.
     */
    public RecyclerView createRecyclerView(ViewGroup parent, DataViewBean bean, ItemCell... cells) {
        // These three group names are the keys that refreshData, getItemCount and setFooterStatus
        // use later.
        adapter = new GodCellRecyclerAdapter("header", "data", "footer");
        CustomRecyclerView view = new CustomRecyclerView(parent.getContext());
        if (cells != null) {
            for (ItemCell cell : cells) {
                if (cell != null) {
                    adapter.addCell(cell);
                }
            }
        }
        int[] cids = bean.getCids();
        if (cids != null) {
            for (int id : cids) {
                // Ids of 0 or less are skipped.
                if (id > 0) {
                    adapter.addCellByIndex(id);
                }
            }
        }
        // The hook runs after the given cells and the bean's cells, and it must come before
        // createLayoutManager, which reads the same adapter field.
        configureAdapter(adapter);
        view.setLayoutManager(createLayoutManager(parent.getContext(), bean.getSpanNum(), bean.isStaggered()));
        view.setAdapter(adapter);
        return view;
    }

    public RecyclerView.LayoutManager createLayoutManager(Context context, int spanNum, boolean staggered) {
        // Span checking is switched off first so that only the staggered case turns it on. For
        // example, spanNum 3 with staggered gives a staggered grid with checking on. spanNum 3
        // without staggered gives a grid manager that is given the adapter, and 0 or 1 gives a
        // linear list.
        adapter.setCheckSpan(false);
        if (spanNum <= 1) {
            return new CellLinearLayoutManager(context);
        }
        if (staggered) {
            adapter.setCheckSpan(true);
            return new CellStaggeredGridLayoutManager(spanNum, RecyclerView.VERTICAL);
        }
        return new CellGridLayoutManager(context, spanNum, adapter);
    }

    /**
     * Adds the page's own cells; the three names are one hook, each calling the next.
     */
    public void configureAdapter(GodCellRecyclerAdapter adapter) {
        initAdapter(adapter);
    }

    public void initAdapter(GodCellRecyclerAdapter adapter) {
        setupAdapter(adapter);
    }

    /**
     * By default the registered cell 100000 and the footer.
     */
    public void setupAdapter(GodCellRecyclerAdapter adapter) {
        // A subclass that overrides setupAdapter without calling super also drops the
        // FooterItemCell, which is the cell for the footer rows that setFooterStatus adds.
        adapter.addCellByIndex(100000);
        adapter.addCell(new FooterItemCell(this));
    }

    @Override
    public GodCellRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return contentView;
    }

    @Override
    public Serializable getItem(int position) {
        return adapter == null ? null : adapter.getItem(position);
    }

    @Override
    public int getItemCount() {
        if (adapter == null) {
            return 0;
        }
        // The footer does not count as an item.
        return adapter.getItemCount() - adapter.getGroup("footer").size();
    }

    @Override
    public void refreshData(boolean reset, List headers, List items) {
        if (adapter == null) {
            return;
        }
        // On reset, headers are replaced only when a list is given, data is always replaced (null
        // becomes empty), and the whole list redraws. Otherwise the items are appended, and null
        // items change nothing.
        if (reset) {
            if (headers != null) {
                adapter.resetGroup("header", headers);
            }
            adapter.resetGroup("data", items == null ? new ArrayList() : items);
            adapter.notifyDataSetChanged();
        } else if (items != null) {
            adapter.appendItems("data", items, true);
        }
    }

    /**
     * 1 shows the loading footer, 2 the bean's no-data text (no footer when it has none), 3 a
     * load error with reload; 0 removes the footer.
     */
    @Override
    public void setFooterStatus(int status) {
        if (adapter == null) {
            return;
        }
        ArrayList footers = adapter.getGroup("footer");
        int size = footers.size();
        // Only the last footer entry is looked at, and only when it is a FooterBean.
        FooterBean footer = size > 0 && footers.get(size - 1) instanceof FooterBean ? (FooterBean) footers.get(size - 1) : null;
        // Status 1 and any other value get an empty message.
        String msg = status == 2 ? dataViewBean.getNodataText() : status == 3 ? "加载失败，点击重试" : "";
        // Status 2 with an empty no-data text is handled like 0, so the footer is removed.
        if (status == 0 || (status == 2 && TextUtils.isEmpty(msg))) {
            if (footer != null) {
                adapter.removeGroupItem("footer", size - 1, true);
            }
        } else if (footer == null) {
            adapter.appendItem("footer", new FooterBean(status, msg), true);
        } else if (footer.getStatus() != status) {
            footer.setStatus(status);
            footer.setMsg(msg);
            // The footer row is taken to be the adapter's last position.
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void saveState(HashMap<String, Serializable> state) throws Exception {
        super.saveState(state);
        if (adapter != null) {
            adapter.saveState(state);
        }
    }

    @Override
    public boolean restoreState(HashMap<String, Serializable> state) {
        // Returns false when the base refuses, when there is no adapter, or when the adapter's
        // restore throws.
        if (!super.restoreState(state) || adapter == null) {
            return false;
        }
        try {
            adapter.restoreState(state);
            adapter.notifyDataSetChanged();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void release() {
        // The adapter is destroyed before the base release runs.
        if (adapter != null) {
            adapter.destroy();
        }
        super.release();
    }
}
