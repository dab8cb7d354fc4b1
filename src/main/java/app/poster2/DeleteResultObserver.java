/*
 * Handles the result of a delete request for a SelectDataView that ReferenceObserver holds. On
 * code 0 it removes the given positions from the page's adapter, then resets the page if the
 * "data" group is empty or refreshes the list otherwise, and shows a success message. Any other
 * code or an error shows the returned message.
 */
package app.poster2;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.dataview.SelectCellRecyclerAdapter;

import app.data.source.SelectDataView;

import app.toast.Alerts;

import app.observer.ReferenceObserver;

import io.reactivex.annotations.NonNull;

public class DeleteResultObserver extends ReferenceObserver<SelectDataView, ResultModel<String>> {
    public final Integer[] positions;
    public DeleteResultObserver(SelectDataView reference, Integer[] positions) {
        super(reference);
        this.positions = positions;
    }

    @Override
    public void onReferenceError(@NonNull SelectDataView reference, Throwable e) {
        Alerts.showError(null, e.getLocalizedMessage(), null);
    }

    @Override
    public void onReferenceNext(@NonNull SelectDataView reference, ResultModel<String> model) {
        if (model.getCode() == 0) {
            SelectCellRecyclerAdapter adapter = reference.getCellAdapter();
            if (adapter != null && positions != null) {
                // Items are polled in array order without notifying for each one. A single reset
                // or notifyDataSetChanged follows once all are removed.
                for (int i = 0, size = positions.length; i < size; ++i) {
                    adapter.pollItem(positions[i], false);
                }
                // An empty "data" group resets the page instead of showing an empty list.
                if (adapter.getGroup("data").size() < 1) {
                    reference.reset();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            Alerts.showInfo(null, R.string.string_operate_success, 0);
        } else {
            Alerts.showError(null, model.getMsg(), null);
        }
    }
}
