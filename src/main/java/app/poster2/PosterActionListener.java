/*
 * Handles a dialog click by carrying out one named action on poster works shown in a
 * SelectDataView, holding the page and the optional PosterHeaderView only weakly. Batch actions
 * (select_recycle, select_delete) collect the selected works ids, leave select mode and send one
 * batch request through UserDataHelper. Single-item actions apply the stored worksId and remove
 * the row at position on success. After a handled submit click pageRef is cleared, so a second
 * submit click on the same instance finds no page and does nothing.
 */
package app.poster2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.config2.UserDataHelper;

import app.data.source.SelectDataView;

import app.resources.AppContext;

import app.toast.Alerts;

import app.observer.ReferenceObserver;

import app.works.PosterHeaderView;

public class PosterActionListener implements DialogInterface.OnClickListener {

    /**
     * Weak references keep a pending dialog from holding the page or header view alive.
     */
    public final WeakReference<SelectDataView> pageRef;
    public final WeakReference<PosterHeaderView> fragmentRef;
    public final String action;
    public final int position;
    public final long worksId;

    /**
     * Constructor for batch actions. position and worksId are set to -1, and fragment may be null,
     * in which case the select branches are skipped.
     */
    public PosterActionListener(SelectDataView page, String action, PosterHeaderView fragment) {
        pageRef = new WeakReference<>(page);
        this.action = action;
        this.position = -1;
        this.worksId = -1;
        fragmentRef = fragment == null ? null : new WeakReference<>(fragment);
    }

    /**
     * Constructor for single-item actions. With no fragment, the select_recycle and select_delete
     * branches cannot run.
     */
    public PosterActionListener(SelectDataView page, String action, int position, long worksId) {
        pageRef = new WeakReference<>(page);
        this.action = action;
        this.position = position;
        this.worksId = worksId;
        fragmentRef = null;
    }

    /**
     * Returns true as soon as any item is a PosterWorksBean. Other cell types do not count, so a
     * list holding only such cells is treated as empty.
     */
    public static boolean hasPosterItems(SelectCellRecyclerAdapter adapter) {
        if (adapter == null || adapter.getItemCount() < 1) {
            return false;
        }
        int size = adapter.getItemCount();
        for (int i = 0; i < size; ++i) {
            if (adapter.getItem(i) instanceof PosterWorksBean) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the selected indexes from last to first. When they are in ascending order, polling a
     * later index first leaves the earlier ones unshifted. Null and non-PosterWorksBean items are
     * skipped, and the ids come out in reverse selection order.
     */
    public static Long[] collectSelectedWorksIds(@NonNull SelectCellRecyclerAdapter adapter) {
        List<Integer> indexes = adapter.getSelectedIndexes();
        List<Long> ids = new ArrayList<>();
        for (int i = indexes.size() - 1; i >= 0 ; i--) {
            Object item = adapter.pollItem(indexes.get(i), false);
            if (item == null || !(item instanceof PosterWorksBean)) {
                continue;
            }
            ids.add(((PosterWorksBean) item).getWorks_id());
        }
        return ids.size() > 0 ? ids.toArray(new Long[ids.size()]) : new Long[0];
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        SelectDataView page = pageRef.get();
        SelectCellRecyclerAdapter adapter = page == null ? null : page.getCellAdapter();
        PosterHeaderView fragment = fragmentRef == null ? null : fragmentRef.get();
        // Any button other than submit, or a missing adapter or dialog, only leaves select mode
        // when it is active. It returns before pageRef is cleared.
        if (adapter == null || dialog == null || which != R.id.submit) {
            if (adapter != null && adapter.isSelectMode() && fragment != null) {
                fragment.setSelectMode(adapter, false);
            }
            return;
        }
        if ("select_recycle".equals(action) && fragment != null) {
            // The ids are taken before select mode is turned off, because collectSelectedWorksIds
            // reads the adapter's selected indexes.
            Long[] ids = collectSelectedWorksIds(adapter);
            fragment.setSelectMode(adapter, false);
            if (ids.length > 0) {
                UserDataHelper.getInstance().batchOperate("recycle", ids).subscribe(new ActionResultObserver(page));
                // The success message is shown as soon as the request is subscribed, without
                // waiting for its result. ActionResultObserver later resets the page if no works
                // remain.
                Alerts.showInfo(null, R.string.string_poster_recycle_success, 0);
            } else {
                Alerts.showInfo(null, R.string.string_poster_recycle_failure, 0);
            }
        } else if ("select_delete".equals(action) && fragment != null) {
            Long[] ids = collectSelectedWorksIds(adapter);
            fragment.setSelectMode(adapter, false);
            // Unlike select_recycle, delete checks right away whether any works are left, because
            // the rows were already polled out above.
            if (!hasPosterItems(adapter)) {
                page.reset();
            }
            if (ids.length > 0) {
                UserDataHelper.getInstance().batchOperate("delete", ids).subscribe(new ActionResultObserver(page));
                Alerts.showInfo(null, R.string.string_delete_success, 0);
            } else {
                Alerts.showInfo(null, R.string.string_delete_failure, 0);
            }
        } else if ("recycle_recover".equals(action) || "recycle_recover_edit".equals(action)) {
            // The worksId > 0 guard makes these branches show the failure message when the batch
            // constructor, with its -1 id, was used.
            if (worksId > 0 && UserDataHelper.getInstance().recoverWork(worksId)) {
                adapter.removeItemAt(position, true);
                if (!hasPosterItems(adapter)) {
                    page.reset();
                }
                if ("recycle_recover_edit".equals(action)) {
                    // The editor is started from the top tracked activity when there is one, and
                    // from the application context otherwise.
                    Context context = App.getInstance2().getLauncher().getActivityTracker().getTopActivity();
                    if (context == null) {
                        context = AppContext.getContext();
                    }
                    new DrawingEditerActivity.Builder(context, new PosterSource("works", worksId)).start(context);
                } else {
                    Alerts.showInfo(null, R.string.string_poster_recover_success, 0);
                }
            } else {
                Alerts.showWarning(null, R.string.string_poster_recover_failure, 0);
            }
        } else if ("works_delete".equals(action)) {
            // works_delete passes true to deleteWork and reports with the recycle strings.
            // recycle_delete below passes false and reports with the delete strings.
            if (worksId > 0 && UserDataHelper.getInstance().deleteWork(worksId, true)) {
                adapter.removeItemAt(position, true);
                if (!hasPosterItems(adapter)) {
                    page.reset();
                }
                Alerts.showInfo(null, R.string.string_poster_recycle_success, 0);
            } else {
                Alerts.showInfo(null, R.string.string_poster_recycle_failure, 0);
            }
        } else if ("recycle_delete".equals(action)) {
            if (worksId > 0 && UserDataHelper.getInstance().deleteWork(worksId, false)) {
                adapter.removeItemAt(position, true);
                if (!hasPosterItems(adapter)) {
                    page.reset();
                }
                Alerts.showInfo(null, R.string.string_delete_success, 0);
            } else {
                Alerts.showInfo(null, R.string.string_delete_failure, 0);
            }
        } else if ("drafts_save".equals(action)) {
            if (worksId > 0 && UserDataHelper.getInstance().saveDraft(worksId)) {
                adapter.removeItemAt(position, true);
                if (!hasPosterItems(adapter)) {
                    page.reset();
                }
                Alerts.showInfo(null, R.string.string_poster_drafts_save_success, 0);
            } else {
                Alerts.showInfo(null, R.string.string_poster_drafts_save_failure, 0);
            }
        }
        pageRef.clear();
    }

    /**
     * Runs after a batch request. Errors are ignored, and any value resets the page once no
     * PosterWorksBean items remain.
     */
    public static class ActionResultObserver extends ReferenceObserver<SelectDataView, Integer> {
        public ActionResultObserver(SelectDataView reference) {
            super(reference);
        }

        @Override
        public void onReferenceError(SelectDataView reference, Throwable e) {

        }

        @Override
        public void onReferenceNext(SelectDataView reference, Integer value) {
            SelectCellRecyclerAdapter adapter = reference.getCellAdapter();
            if (adapter != null && !hasPosterItems(adapter)) {
                reference.reset();
            }
        }
    }

}
