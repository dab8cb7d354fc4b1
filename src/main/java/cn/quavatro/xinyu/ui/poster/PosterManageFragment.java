/*
 * Lists the user's poster submissions or templates in a selectable grid, with the list chosen by
 * the cmd argument in getDataViewBean, which builds its bean once and caches it. Status pages
 * follow the bean's key, and keys other than "recycle", "works" and "drafts" get super's pages. On
 * the list keyed "template_storage_10" the top bar gets a status button. That button sends the
 * selected poster ids to ElementApi.update, and a result from a status-change screen with status
 * 12 removes that poster from the list.
 */
package cn.quavatro.xinyu.ui.poster;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.ViewSwitcher;
import app.poster2.DeleteResultObserver;
import app.toast.Alerts;

import statusviews.StatusViewFactory;

import app.api.ApiClient;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterBean;
import cn.quavatro.xinyu.module.cell.poster.PosterSelectItemCell;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;
import cn.quavatro.xinyu.ui.common.select.SelectViewFragment;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.manager.ServiceLocator;

import app.api.ElementApi;

import resource.ClickGuard;

/**
 * 作品列表，投稿列表，作品回收站
 */
public class PosterManageFragment extends SelectViewFragment implements View.OnClickListener, View.OnKeyListener {

    /**
     * Request code matched in onActivityResult. A result for it carries the poster's "id" and its
     * new "status" as extras.
     */
    public static final int REQUEST_STATUS_CHANGE = 1001;
    /**
     * Cache filled on the first call to getDataViewBean.
     */
    public DataViewBean dataViewBean;

    @Override
    public void initStatusViews(@NonNull ViewSwitcher viewSwitcher) {
        // The status pages depend on the bean key; any key other than the three below gets super's
        // pages.
        String cmd = this.getDataViewBean().getKey();
        if ("recycle".equals(cmd)) {
            // 回收站
            viewSwitcher.addPage("empty",
                    StatusViewFactory.create(R.layout.status_common_view_page,
                            0, R.drawable.ic_status_empty,
                            R.string.string_status_title_not_recycle, R.string.string_status_text_not_recycle,
                            0, ""));

            viewSwitcher.addPage("error",
                    StatusViewFactory.create(R.layout.status_common_view_page,
                            0, R.drawable.ic_status_error,
                            R.string.string_status_title_load_recycle_error, R.string.string_status_text_empty,
                            R.string.string_reload, "reload"));
            return;
        }

        // Only the works empty page has an action, a start-design button tagged "create_poster".
        // The recycle and drafts empty pages pass 0 and an empty tag.
        if ("works".equals(cmd)) {
            // 作品列表
            viewSwitcher.addPage("empty",
                    StatusViewFactory.create(R.layout.status_common_view_page,
                            0, R.drawable.ic_status_empty,
                            R.string.string_status_title_not_design, R.string.string_status_text_not_design,
                            R.string.string_start_design, "create_poster"));

            viewSwitcher.addPage("error",
                    StatusViewFactory.create(R.layout.status_common_view_page,
                            0, R.drawable.ic_status_error,
                            R.string.string_status_title_load_design_error, R.string.string_status_text_empty,
                            R.string.string_reload, "reload"));
            return;
        }

        if ("drafts".equals(cmd)) {
            // 作品草稿箱
            viewSwitcher.addPage("empty",
                    StatusViewFactory.create(R.layout.status_common_view_page,
                            0, R.drawable.ic_status_empty,
                            R.string.string_status_title_not_drafts, R.string.string_status_text_not_drafts,
                            0, ""));

            viewSwitcher.addPage("error",
                    StatusViewFactory.create(R.layout.status_common_view_page,
                            0, R.drawable.ic_status_error,
                            R.string.string_status_title_load_drafts_error, R.string.string_status_text_empty,
                            R.string.string_reload, "reload"));
            return;
        }
        super.initStatusViews(viewSwitcher);
    }

    @Override
    public void initViews(@Nullable String curKey, @Nullable ViewGroup top, @Nullable ViewGroup bottom) {
        // Nothing is built without both a top bar and a key.
        if (top == null || curKey == null) {
            return;
        }
        // Clearing first stops repeated calls from stacking buttons.
        top.removeAllViews();
        if ("template_storage_10".equals(curKey)) {
            // Only the pending list gets this button. Its tag "status_yourself" is what
            // onCellButtonClick matches.
            View status = createTextButton(top, "status_yourself", "iconfont", R.string.string_icon_reject, this);
            top.addView(status);
        }

    }

    @Override
    public void onCellItemClick(SelectCellRecyclerAdapter adapter, RecyclerView recycler, View item,
                                   RecyclerView.ViewHolder holder, int position, float x, float y) {
        if (!(holder instanceof PosterSelectItemCell.ViewHolder)) {
            return;
        }
        PosterBean poster = (PosterBean) adapter.getItem(position);
        if (ServiceLocator.get(ClickGuard.class)
                .isInView(((PosterSelectItemCell.ViewHolder) holder).more, x, y)) {

        }
    }

    @Override
    public void onCellButtonClick(@NonNull SelectCellRecyclerAdapter adapter, @NonNull View button) {
        if ("status_yourself".equals(button.getTag())) {
            List<Integer> indexes = adapter.getSelectedIndexes();
            // The ids come back in reverse order of the indexes: selected indexes [0, 2] give the
            // id of item 2 and then of item 0.
            Long[] ids = this.getSelectedIds(adapter, indexes);
            // An empty selection only shows a warning; no request is sent.
            if (ids == null || ids.length < 1) {
                Alerts.showWarning(null, R.string.string_ids_empty, 0);
                return;
            }

            Alerts.showLoading(null, R.string.string_submit_request, 0);
            // The body is the JSON of action "storage_status" with status 1, sent with the ids
            // joined by commas, for example "12,7".
            Map<String, Object> params = new HashMap<>();
            params.put("action", "storage_status");
            params.put("status", 1);
            // The observer is given the data view and the same selected indexes used to collect
            // the ids.
            ApiClient.create(ElementApi.class)
                    .update("template", TextUtils.join(",", ids), new Gson().toJson(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DeleteResultObserver(this.getDataView(), indexes.toArray(new Integer[indexes.size()])));
            // Select mode ends as soon as the request is sent, not when it answers.
            presenter.setSelectMode(adapter, false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful REQUEST_STATUS_CHANGE result that carries data is handled here;
        // everything else goes to super.
        if (REQUEST_STATUS_CHANGE == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            // 状态更新
            SelectCellRecyclerAdapter adapter = this.getDataView() == null ? null : this.getDataView().getCellAdapter();
            int position = -1;
            long id = data.getLongExtra("id", -1L);
            int status = data.getIntExtra("status", -1);
            // A missing id extra reads as -1, and any id below 1 skips the lookup, leaving
            // position at -1.
            if (adapter != null && id > 0) {
                // 定位位置
                position = indexOfPoster(adapter, id);
            }
            // Removal needs a found position, the pending list and status 12. Once the data group
            // is empty, the list is reset.
            if (position >= 0 && "template_storage_10".equals(this.getDataViewBean().getKey()) && status == 12) {
                // 在待审核列表中，状态为12时移除该条数据
                adapter.removeItemAt(position, true);
                if (adapter.getGroup("data").size() < 1) {
                    this.getDataView().reset();
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public DataViewBean getDataViewBean() {
        // An unrecognised cmd falls back to the pending list, whose key is "template_storage_10"
        // whatever cmd was.
        if (dataViewBean == null) {
            // The cmd argument is read only on this first call, so the list kind is fixed for the
            // fragment's life.
            String cmd = this.getCmdArgument();
            if ("template_storage_1".equals(cmd)) {
                dataViewBean = new DataViewBean(
                        cmd,
                        "未通过的投稿",
                        "app/posters/template_storage?status=1",
                        new int[]{60, 33},
                        true, true, true,
                        2,
                        true, "暂无待审核的投稿", getString(R.string.string_load_bottom_hint), -1);
            } else if ("template_storage".equals(cmd)) {
                dataViewBean = new DataViewBean(
                        cmd,
                        "所有投稿",
                        "app/posters/template_storage",
                        new int[]{60, 33},
                        true, true, true,
                        2,
                        true, "暂无待审核的投稿", getString(R.string.string_load_bottom_hint), -1);
            } else if ("template".equals(cmd)) {
                dataViewBean = new DataViewBean(
                        cmd,
                        "所有模版",
                        "app/posters/template",
                        new int[]{60, 33},
                        true, true, true,
                        2,
                        true, "暂无待审核的投稿", getString(R.string.string_load_bottom_hint), -1);
            } else {
                dataViewBean = new DataViewBean(
                        "template_storage_10",
                        "待审核投稿",
                        "app/posters/template_storage?status=10",
                        new int[]{60, 33},
                        true, true, true,
                        2,
                        true, "暂无待审核的投稿", getString(R.string.string_load_bottom_hint), -1);
            }
        }
        return dataViewBean;
    }

    /**
     * Falls back to the adapter's current selection when indexes is null or empty. Items that are
     * null or not a PosterBean are skipped, and an empty array rather than null is returned.
     */
    private Long[] getSelectedIds(SelectCellRecyclerAdapter adapter, List<Integer> indexes) {
        if (indexes == null || indexes.size() < 1) {
            indexes = adapter.getSelectedIndexes();
        }
        List<Long> ids = new ArrayList<>();
        for (int i = indexes.size() - 1; i >= 0; i--) {
            Serializable item = adapter.getItem(indexes.get(i));
            if (item == null || !(item instanceof PosterBean)) {
                continue;
            }
            ids.add(((PosterBean) item).getId());
        }
        return ids.size() > 0 ? ids.toArray(new Long[ids.size()]) : new Long[0];
    }

    /**
     * Scans every adapter item in order and returns the position of the first PosterBean with a
     * matching id, or -1 if none matches.
     */
    private int indexOfPoster(SelectCellRecyclerAdapter adapter, long id) {
        int len = adapter.getItemCount();
        for (int i = 0; i < len; i++) {
            Serializable data = adapter.getItem(i);
            if (data == null || !(data instanceof PosterBean)) {
                continue;
            }
            if (((PosterBean) data).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
