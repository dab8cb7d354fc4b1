/*
 * Handles one menu choice for a single poster work row, holding the page and the editor launcher
 * only weakly. Each action string maps to a UserDataHelper call, a launch or an export. Successful
 * removals drop the row at position and reset the page when no works remain. copy inserts the
 * duplicate at the top and scrolls there. publish_template shows a loading dialog and posts the
 * exported poster as a template, and export asks for membership on paid works before handing the
 * export to a storage-permission check.
 */
package app.poster2;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import cn.quavatro.ui.dialog.ItemMenuDialogFragment;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.function.TemplatePostFunction;

import app.config2.UserDataHelper;

import app.data.source.SelectDataView;

import app.export2.PosterExporter;

import app.ui.observer.ResultObserver;

import app.toast.Alerts;

import membership.MemberManager;

import java.lang.ref.WeakReference;

import app.resources.AppContext;

import app.manager.DialogManager;

import app.manager.ServiceLocator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class PosterMenuActions implements ItemMenuDialogFragment.OnMenuItemClickListener {

    public final WeakReference<SelectDataView> pageRef;
    public final WeakReference<ActivityResultLauncher<PosterSource>> launcherRef;
    public final int position;
    public final PosterWorksBean work;

    /**
     * position must still be the row's index when a menu item is clicked, since removals act on it
     * directly.
     */
    public PosterMenuActions(SelectDataView page, int position, PosterWorksBean work, ActivityResultLauncher<PosterSource> launcher) {
        pageRef = new WeakReference<>(page);
        launcherRef = new WeakReference<>(launcher);
        this.position = position;
        this.work = work;
    }

    /**
     * Returns true as soon as any adapter item is a PosterWorksBean.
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

    @Override
    public void onMenuItemClick(View view, boolean canceled, String action) {
        SelectDataView page = pageRef.get();
        SelectCellRecyclerAdapter adapter = page == null ? null : page.getCellAdapter();
        if (adapter == null || work == null || work.getWorks_id() < 1) {
            Alerts.showErrorRes(null, R.string.string_poster_wroks_get_failure, 0);
            return;
        }
        if ("recycle".equals(action)) {
            if (UserDataHelper.getInstance().deleteWork(work.getWorks_id(), true)) {
                adapter.removeItemAt(position, true);
                if (!hasPosterItems(adapter)) {
                    page.reset();
                }
                Alerts.showInfo(null, R.string.string_poster_recycle_success, 0);
            } else {
                Alerts.showErrorRes(null, R.string.string_poster_recycle_failure, 0);
            }
        } else if ("copy".equals(action)) {
            PosterWorksBean copy = UserDataHelper.getInstance().duplicateWork(work.getWorks_id());
            if (copy != null) {
                // The copy goes to index 0 of the "data" group, and the list scrolls to the top so
                // it is in view.
                adapter.insertItem("data", 0, copy, true);
                if (page.getContentView() != null) {
                    page.getContentView().smoothScrollToPosition(0);
                }
            } else {
                Alerts.showErrorRes(null, R.string.string_poster_copy_failure, 0);
            }
        } else if ("drafts_delete".equals(action) || "recycle_delete".equals(action)) {
            // drafts_delete and recycle_delete share this path and both pass false to deleteWork.
            if (UserDataHelper.getInstance().deleteWork(work.getWorks_id(), false)) {
                adapter.removeItemAt(position, true);
                if (!hasPosterItems(adapter)) {
                    page.reset();
                }
                Alerts.showInfo(null, R.string.string_delete_success, 0);
            } else {
                Alerts.showErrorRes(null, R.string.string_delete_failure, 0);
            }
        } else if ("drafts_save".equals(action)) {
            if (UserDataHelper.getInstance().saveDraft(work.getWorks_id())) {
                adapter.removeItemAt(position, true);
                if (!hasPosterItems(adapter)) {
                    page.reset();
                }
                Alerts.showInfo(null, R.string.string_poster_drafts_save_success, 0);
            } else {
                Alerts.showErrorRes(null, R.string.string_poster_drafts_save_failure, 0);
            }
        } else if ("recycle_recover".equals(action)) {
            if (UserDataHelper.getInstance().recoverWork(work.getWorks_id())) {
                adapter.removeItemAt(position, true);
                if (!hasPosterItems(adapter)) {
                    page.reset();
                }
                Alerts.showInfo(null, R.string.string_poster_recover_success, 0);
            } else {
                Alerts.showErrorRes(null, R.string.string_poster_recover_failure, 0);
            }
        } else if ("edit".equals(action)) {
            // If the launcher has been collected, edit does nothing and shows no message.
            ActivityResultLauncher<PosterSource> launcher = launcherRef.get();
            if (launcher != null) {
                launcher.launch(new PosterSource("works", work.getWorks_id()));
            }
        } else if ("publish_template".equals(action)) {
            ScheduleLoadingDialogFragment loading = DialogManager.getInstance().showDialog(
                    page.getContentView().getContext(), ScheduleLoadingDialogFragment.class, null);
            if (loading != null) {
                loading.setMessage(AppContext.getString(R.string.string_drawing_publish_loading))
                        .setCancelButton(null, null).onProgressStep(99);
            }
            // The poster export observable is mapped through TemplatePostFunction with the work's
            // id and 0L, delivered on the main thread, and reported by a ResultObserver holding
            // the publish success text.
            ServiceLocator.get(PosterExporter.class).createPosterObservable(new PosterSource("works", work.getWorks_id()))
                    .map(new TemplatePostFunction(work.getId(), 0L))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver(AppContext.getString(R.string.string_drawing_publish_success)));
        } else if ("export".equals(action)) {
            // Paid templates require membership before export
            if (work.isVip() && !work.isFree()) {
                // When requireMember returns false, the export stops here.
                if (!MemberManager.getInstance().requireMember(view.getContext(), true)) {
                    return;
                }
            }
            PosterExporter exporter = ServiceLocator.get(PosterExporter.class);
            // The export observable is built here and handed over, along with the work's width and
            // height, to checkStoragePermission.
            exporter.checkStoragePermission(view.getContext(), work.getW(), work.getH(), null,
                    exporter.createPosterObservable(new PosterSource("works", work.getWorks_id())));
        }
    }

}
