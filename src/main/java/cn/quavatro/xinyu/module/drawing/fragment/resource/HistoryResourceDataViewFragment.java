/*
 * Shows recently used resources and keeps the visible list in step with new picks without
 * reloading. A pick made elsewhere arrives as a bundle under RESULT_KEY. onFragmentResult moves a
 * matching item to the top or inserts it there, then trims the list to the user's maximum history
 * size. The static pendingCount is raised by the sender before each result and lowered here. If it
 * is still positive when the view is created, the saved state is dropped so the list reloads.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentResultListener;

import app.config2.UserDataHelper;
import app.loader.ResourceListLoader;
import app.menu.ViewSwitcher;
import host.ResourcePageHostPlaceholder;

import statusviews.StatusViewFactory;

import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;

import java.io.Serializable;

import app.presenter.DataPresenter;

/*
    最近使用的资源历史记录
 */
public class HistoryResourceDataViewFragment extends ResourceDataViewFragment implements FragmentResultListener {

    public static final String RESULT_KEY = "resource_history_data";
    /**
     * Shared by every instance and never left below 0.
     */
    public static int pendingCount = 0;

    @Override
    public void setStatusViews(@NonNull ViewSwitcher switcher) {
        super.setStatusViews(switcher);
        // Adds an empty page, with the empty-history message, to the parent's status pages.
        switcher.addPage("empty", StatusViewFactory.createLayoutPage(R.layout.status_mini_common_view_page, 0, R.drawable.ic_status_empty, null
                , getString(R.string.string_resource_history_status_empty)));
    }

    @Override
    public DataPresenter createBeanLoader() {
        return new ResourceListLoader("history");
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle data) {
        if (!RESULT_KEY.equals(requestKey)) return;
        // Lowered before any checks, so a delivered result counts even if it is then ignored.
        pendingCount--;
        if (pendingCount < 0) pendingCount = 0;
        Serializable result = data.getSerializable("data");
        if (result==null || !(result instanceof ResourceBean)) return;
        String resourceUri = ((ResourceBean) result).getResourceUri();
        if (TextUtils.isEmpty(resourceUri)) return;

        ResourcePageHostPlaceholder dataViewHolder = getResourcePageHost();
        GodCellRecyclerAdapter historyAdapter = dataViewHolder != null ? dataViewHolder.getAdapter() : null;
        // Without a host or adapter, the visible list is not updated.
        if (historyAdapter==null) return;

        // 判断这条数据在不在当前列表里，存在则移动到首位、不存在则插入首位
        int inList = -1;
        // Rows are matched by resource URI, and non-resource rows are skipped.
        for (int i=0, n = historyAdapter.getItemCount(); i < n; i++) {
            Object item = historyAdapter.getItem(i);
            if (item==null || !(item instanceof ResourceBean)) continue;
            if (resourceUri.equals(((ResourceBean) item).getResourceUri())) {
                inList = i;
                break;
            }
        }
        // The item is already first, so there is nothing to move.
        if (inList == 0) return;
        if (inList > 0) {
            // The old row is removed before reinserting, so the item appears only once.
            historyAdapter.pollItem(inList, true);
        }
        else if (historyAdapter.getItemCount() < 1) {
            // An empty list was showing a status page, so content is shown before the first
            // insert.
            dataViewHolder.showContent();
        }
        historyAdapter.insertItem("data", 0, result, true);

        // 检查历史数据个数，超过则删除
        int m = historyAdapter.getItemCount() - 1;
        // Example: with max 20 and 21 items after the insert, m starts at 20 and only the last row
        // is removed.
        int max = UserDataHelper.getInstance().getMaxHistory();
        for (; m >= max; m--) {
            historyAdapter.removeGroupItem("data", m, true);
        }
        // Asks the list to lay out again after the changes.
        dataViewHolder.getRecyclerView().requestLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Pending results mean the list missed updates while the view was gone, so saved state is
        // skipped and the counter reset.
        if (pendingCount > 0) {
            pendingCount = 0;
            savedInstanceState = null;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewCreated2(View view) {
        super.onViewCreated2(view);
        // The listener is tied to this fragment's lifecycle, so results are only delivered while
        // it is at least started.
        getParentFragmentManager().setFragmentResultListener(RESULT_KEY, this, this);
    }

    /**
     * Mutable int holder whose toString shows its value.
     */
    public static class Counter {
        public int val;
        @NonNull
        @Override
        public String toString() {
            return "Count{" +
                    "val=" + val +
                    '}';
        }
    }
}
