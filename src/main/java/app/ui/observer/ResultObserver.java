/*
 * Reports a request's outcome as an alert and then closes the loading dialog. A ResultModel with a
 * nonzero code shows the server message, else the error text given to the constructor, else a
 * fixed fallback. Code 0, or any value that is not a ResultModel, shows the success message.
 */
package app.ui.observer;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.observer.BaseObserver;

import app.manager.DialogManager;

import app.toast.Alerts;

import app.resources.AppContext;

public class ResultObserver<T> extends BaseObserver<T> {

    public final String successMessage;

    public final String errorMessage;

    /**
     * Leaves errorMessage null, so failures without a server message show the fixed fallback text.
     */
    public ResultObserver(String message) {
        this.successMessage = message;
        this.errorMessage = null;
    }

    public ResultObserver(String success, String error) {
        this.successMessage = success;
        this.errorMessage = error;
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        // Shows the throwable's localized message under the string_error title, after the loading
        // dialog is dismissed.
        Alerts.showError(null, throwable.getLocalizedMessage(), AppContext.getString(R.string.string_error));
    }

    @Override
    public void onNext(@NonNull T result) {
        if (result instanceof ResultModel) {
            ResultModel model = (ResultModel) result;
            if (model.getCode() != 0) {
                if (!TextUtils.isEmpty(model.getMsg())) {
                    Alerts.showError(null, model.getMsg(), null);
                } else {
                    Alerts.showError(null, (errorMessage == null ? "意外错误!" : errorMessage), AppContext.getString(R.string.string_error));
                }
            } else {
                Alerts.showInfo(null, successMessage, null);
            }
        } else {
            Alerts.showInfo(null, successMessage, null);
        }
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }
}
