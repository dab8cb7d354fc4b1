/*
 * Shows in-app banner alerts in four styled kinds plus a loading banner, and each kind fixes its
 * color, icon, duration, progress bar and vibration. Overloads that take string resource ids
 * resolve them first, mapping id 0 to null, then call the string overloads, and every path ends in
 * showAlert. showAlert drops any alert without a title, falls back to the top tracked activity
 * when none is given, and shows a short toast when no activity exists at all.
 */
package app.toast;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;

import app.resources.AppContext;

import manager.ActivityStack;

import alert.AlerterBuilder;

import app.display.DisplayUtils;

public class Alerts {

    /**
     * Computed once when the class loads, converting 3dp to pixels; every banner built by
     * showAlert gets this margin.
     */
    public static final int ALERT_MARGIN = DisplayUtils.dp2px(3f);

    //********** Loading ***********//

    public static void showLoading(Activity activity, @StringRes int titleRes, @StringRes int textRes) {
        // Uses a duration of 10000, which showAlert keeps because it is not below 500.
        showLoadingResWithTimeout(activity, titleRes, textRes, 10000);
    }

    public static void showLoading(Activity activity, String title, String text) {
        showLoadingWithTimeout(activity, title, text, 10000);
    }

    public static void showLoadingResWithTimeout(Activity activity, @StringRes int titleRes,
                                                 @StringRes int textRes, int timeout) {
        // An id of 0 becomes null instead of being looked up, and a null title later makes
        // showAlert return without showing anything.
        String title = titleRes == 0 ? null : AppContext.getString(titleRes);
        String text = textRes == 0 ? null : AppContext.getString(textRes);
        showLoadingWithTimeout(activity, title, text, timeout);
    }

    public static void showLoadingWithTimeout(Activity activity, String title, String text,
                                              int timeout) {
        // Loading banners pass 0 as the icon, which showAlert skips, and turn the progress bar on
        // and vibration off.
        showAlert(activity, title, text, R.color.colorAlertLoading, 0, timeout, true, false);
    }

    //********** Success ************//

    public static void showSuccess(Activity activity, @StringRes int titleRes, @StringRes int textRes) {
        String title = titleRes == 0 ? null : AppContext.getString(titleRes);
        String text = textRes == 0 ? null : AppContext.getString(textRes);
        showSuccess(activity, title, text);
    }

    public static void showSuccess(Activity activity, String title, String text) {
        // Success, warning and error vibrate; info and loading do not.
        showAlert(activity, title, text, R.color.colorAlertSuccess, R.drawable.ic_alerter_success, 2200, false, true);
    }

    //********** Warning ************//

    public static void showWarning(Activity activity, @StringRes int titleRes, @StringRes int textRes) {
        String title = titleRes == 0 ? null : AppContext.getString(titleRes);
        String text = textRes == 0 ? null : AppContext.getString(textRes);
        showWarning(activity, title, text);
    }

    public static void showWarning(Activity activity, String title, String text) {
        showAlert(activity, title, text, R.color.colorAlertWarning, R.drawable.ic_alerter_warning, 2200, false, true);
    }

    //********** Info ************//

    public static void showInfo(Activity activity, @StringRes int titleRes, @StringRes int textRes) {
        String title = titleRes == 0 ? null : AppContext.getString(titleRes);
        String text = textRes == 0 ? null : AppContext.getString(textRes);
        showInfo(activity, title, text);
    }

    public static void showInfo(Activity activity, String title, String text) {
        // Info is the only titled kind here that neither vibrates nor shows a progress bar.
        showAlert(activity, title, text, R.color.colorAlertInfo, R.drawable.ic_alerter_notifications, 2200, false, false);
    }

    //********** Error ************//

    public static void showErrorRes(Activity activity, @StringRes int titleRes, @StringRes int textRes) {
        String title = titleRes == 0 ? null : AppContext.getString(titleRes);
        String text = textRes == 0 ? null : AppContext.getString(textRes);
        showError(activity, title, text);
    }

    public static void showError(Activity activity, String title, String text) {
        showAlert(activity, title, text, R.color.colorAlertError, R.drawable.ic_alerter_error, 2200, false, true);
    }

    //********** base alert **********//

    public static void showAlert(Activity activity, String title, String text, @DrawableRes int backgroundColor,
                                 @DrawableRes int drawableRes, int duration, boolean enableProgress, boolean enableVibrate) {
        // The title is required: with a null or empty title neither a banner nor a toast appears,
        // even if text is set.
        if (title == null || title.isEmpty()) {
            return;
        }
        // A null activity is replaced by the top of the tracked activity stack, if the stack holds
        // any.
        if (activity == null) {
            ActivityStack activityStack = App.getInstance2().getLauncher().getActivityTracker();
            if (activityStack.hasActivity()) {
                activity = activityStack.getTopActivity();
            }
        }
        // With no activity available, only the title is toasted and the text is dropped.
        if (activity == null) {
            toast(title);
            return;
        }

        // Durations below 500 are raised to 1500, so 300 becomes 1500 while 2200 and 10000 pass
        // through unchanged.
        AlerterBuilder builder = AlerterBuilder.create(activity)
                .enableVibration(enableVibrate)
                .enableProgress(enableProgress)
                .setTitle(title)
                .setDuration(duration < 500 ? 1500L : duration);

        builder.setMargin(ALERT_MARGIN);
        // The fade_in animation is applied only when AlerterBuilder.isShowing() returns true.
        if (AlerterBuilder.isShowing()) {
            builder.setEnterAnimation(cn.quavatro.ui.R.anim.fade_in);
        }
        // An icon id of 0 means no icon is set.
        if (drawableRes != 0) {
            builder.setIcon(drawableRes);
        }
        // Empty text is treated like null and leaves the banner with a title only.
        if (text != null && !text.isEmpty()) {
            builder.setText(text);
        }
        // A color id of 0 leaves the builder's default background.
        if (backgroundColor != 0) {
            builder.setBackgroundColorRes(backgroundColor);
        }
        builder.show();
    }

    public static void toastRes(@StringRes int text) {
        // Uses the application context, so a toast can be shown without any activity.
        Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(String text) {
        Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
    }

}
