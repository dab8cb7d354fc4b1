/*
 * Hosts a selectable RecyclerView list for DataViewHost. createView builds a
 * SelectCellRecyclerAdapter with header, data and footer groups, registers cells, chooses a layout
 * manager from the bean's span settings and binds the adapter. The other methods all work through
 * that adapter, so createView has to run first. refreshData replaces or appends group contents,
 * setFooterStatus keeps a FooterBean at the end of the footer group, and the state and release
 * methods forward to the adapter alongside the host.
 */
package app.data.source;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dataview.DataViewHost;

import cn.quavatro.xinyu.module.bean.other.FooterBean;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.display.DisplayUtils;

import app.presenter.DataPresenter;

/**
 * 可选择数据适配器操作类
 */
public class SelectDataView extends DataViewHost<RecyclerView> {

    /**
     * Created in createView and null before it; getItem, getItemCount, refreshData,
     * setFooterStatus, the state methods and release check for that.
     */
    public SelectCellRecyclerAdapter cellAdapter;

    public SelectDataView(DataViewBean bean, StatusRefreshLayout layout, DataPresenter presenter, ItemCell... cells) {
        super(bean, layout, presenter, cells);
    }


    /**
     * Span checking is turned off first so an earlier staggered setup does not carry over. One
     * span or fewer gives a linear list; more gives either a staggered grid with span checking on,
     * or a grid that takes the adapter, e.g. spanNum 3 and not staggered yields a three-column
     * grid.
     */
    private RecyclerView.LayoutManager createLayoutManager(Context context, int spanNum, boolean staggered) {
        cellAdapter.setCheckSpan(false);
        RecyclerView.LayoutManager layoutManager = null;
        if (spanNum <= 1) {
            layoutManager = new CellLinearLayoutManager(context);
        } else {
            if (staggered) {
                layoutManager = new CellStaggeredGridLayoutManager(spanNum, RecyclerView.VERTICAL);
                cellAdapter.setCheckSpan(true);
            } else {
                layoutManager = new CellGridLayoutManager(context, spanNum, cellAdapter);
            }
        }
        return layoutManager;
    }

    public SelectCellRecyclerAdapter getCellAdapter() {
        return cellAdapter;
    }

    @Override
    public RecyclerView createView(ViewGroup group, DataViewBean bean, ItemCell... cells) {
        // These group names must match the ones refreshData and setFooterStatus use.
        this.cellAdapter = new SelectCellRecyclerAdapter("header", "data", "footer");
        CustomRecyclerView view = new CustomRecyclerView(group.getContext());
        // 最外围间距
        int padding = DisplayUtils.dpToPx(6.0f);
        view.setPadding(padding, padding, padding, padding);
        // Lets items scroll through the padding area instead of being clipped at its edge.
        view.setClipToPadding(false);

        if (cells != null && cells.length > 0) {
            for (ItemCell cell : cells) {
                // Null entries in the varargs are skipped.
                if (cell != null) {
                    cellAdapter.addCell(cell);
                }
            }
        }

        // Extra cells named by id in the bean; only positive ids are registered, so zero and
        // negative ids are ignored.
        int[] cids = bean.getCids();
        if (cids != null) {
            for (int id : cids) {
                if (id > 0) {
                    cellAdapter.addCellByIndex(id);
                }
            }
        }
        // 添加默认的item
        configureAdapter(view, cellAdapter);
        // 设置布局方案
        view.setLayoutManager(createLayoutManager(view.getContext(), bean.getSpanNum(), bean.isStaggered()));
        // 绑定item 适配器
        view.setAdapter(cellAdapter);
        return view;
    }

    /**
     * 配置item适配器，添加ItemCell绑定
     *
     * @param view    列表
     * @param adapter item适配器
     */
    public void configureAdapter(CustomRecyclerView view, GodCellRecyclerAdapter adapter) {
        // Registers two more cells by index after the passed and bean cells; the method is public
        // and not final, so subclasses can change this set.
        adapter.addCellByIndex(100000);
        adapter.addCellByIndex(9);
    }

    /**
     * 重置列表
     */
    public void reset() {
        // Empties the adapter, then has the host load again; cellAdapter is not null-checked here,
        // so createView must have run.
        cellAdapter.clear(true);
        reload();
    }

    @Override
    public void refresh() {
        // Does nothing while the layout already shows a refresh, so repeated calls do not start
        // overlapping loads.
        if (!refreshLayout.isRefreshing()) {
            super.refresh();
        }
    }

    @Override
    public Object getItem(int position) {
        return cellAdapter == null ? null : cellAdapter.getItem(position);
    }

    @Override
    public int getItemCount() {
        return cellAdapter == null ? 0 : cellAdapter.getItemCount();
    }

    @Override
    public boolean restoreState(HashMap<String, Serializable> state) {
        // Host state is restored first. The result is false when there is no adapter or the
        // adapter throws, and true otherwise, whatever the host returned.
        super.restoreState(state);
        if (cellAdapter == null) return false;
        try { cellAdapter.restoreState(state); return true; } catch (Exception e) { return false; }
    }

    @Override
    public void saveState(HashMap<String, Serializable> state) throws Exception {
        // Host state is written into the map before adapter state.
        super.saveState(state);
        if (cellAdapter != null) {
            cellAdapter.saveState(state);
        }
    }

    @Override
    public void refreshData(boolean reset, List headers, List items) {
        if (cellAdapter == null) {
            return;
        }
        // On reset a null list leaves its group untouched rather than clearing it, and one full
        // redraw follows. Without reset only the data group is appended to, and headers are
        // ignored.
        if (reset) {
            if (headers != null) {
                cellAdapter.resetGroup("header", headers);
            }
            if (items != null) {
                cellAdapter.resetGroup("data", items);
            }
            cellAdapter.notifyDataSetChanged();
        } else {
            cellAdapter.appendItems("data", items, true);
        }
    }

    @Override
    public void scrollToTop() {
        contentView.scrollToPosition(0);
    }


    /**
     * 设置列表尾部视图状态
     *
     * @param status 状态
     */
    @Override
    public void setFooterStatus(int status) {
        if (cellAdapter == null) {
            return;
        }
        // Only the last footer entry is looked at, and it counts only when it is a FooterBean.
        ArrayList footers = cellAdapter.getGroup("footer");
        FooterBean footerItem = null;
        int size = footers.size();
        if (size > 0 && footers.get(size - 1) instanceof FooterBean) {
            footerItem = (FooterBean) footers.get(size - 1);
        }
        // Status 1 shows a footer with an empty message. Status 2 shows the bean's no-data text,
        // or removes the footer when that text is empty. Any other status removes the footer. An
        // existing footer is changed in place and redrawn at the last adapter position.
        if (1 == status) {
            if (footerItem == null) {
                footerItem = new FooterBean(status, "");
                cellAdapter.appendItem("footer", footerItem, true);
            } else if (footerItem.getStatus() != status) {
                footerItem.setStatus(status);
                footerItem.setMsg("");
                cellAdapter.notifyItemChanged(cellAdapter.getItemCount() - 1);
            }
        } else if (2 == status) {
            if (TextUtils.isEmpty(dataViewBean.getNodataText())) {
                if (footerItem != null) {
                    // The index is the position within the footer group, size - 1, not an adapter
                    // position.
                    cellAdapter.removeGroupItem("footer", size - 1, true);
                }
            } else if (footerItem == null) {
                footerItem = new FooterBean(status, dataViewBean.getNodataText());
                cellAdapter.appendItem("footer", footerItem, true);
            } else if (footerItem.getStatus() != status) {
                footerItem.setStatus(status);
                footerItem.setMsg(dataViewBean.getNodataText());
                cellAdapter.notifyItemChanged(cellAdapter.getItemCount() - 1);
            }
        } else {
            if (footerItem != null) {
                cellAdapter.removeGroupItem("footer", size - 1, true);
            }
        }
    }


    @Override
    public void release() {
        // The adapter is destroyed before the host releases its own parts.
        if (cellAdapter != null) {
            cellAdapter.destroy();
        }
        super.release();
    }

    /**
     * 获取Fragment管理器
     *
     * @param host    宿主
     * @param context 上下文
     * @param child   true=childFragmentManager / false=fragmentManager
     * @return FragmentManager
     */
    public final FragmentManager getFragmentManager(Object host, Context context, boolean child) {
        // A given host takes priority. An activity yields its support manager, and a fragment
        // yields its child manager or its own manager depending on child. Any other host, or null,
        // falls back to the context, and the result is null when that is not a FragmentActivity.
        if (null != host) {
            if (host instanceof FragmentActivity) {
                return ((FragmentActivity) host).getSupportFragmentManager();
            } else if (host instanceof Fragment) {
                return child ? ((Fragment) host).getChildFragmentManager() : ((Fragment) host).getFragmentManager();
            }
        }
        FragmentManager fm = null;
        if (context != null && context instanceof FragmentActivity) {
            fm = ((FragmentActivity) context).getSupportFragmentManager();
        }
        return fm;
    }

}
