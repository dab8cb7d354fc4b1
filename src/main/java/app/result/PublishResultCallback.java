/*
 * Ends a publishing Activity with the new id: on success it sets RESULT_OK with the id and any
 * request_args bundle copied from the launching intent, finishes, then shows a success toast. On
 * error it shows an alert with the exception message, and reset closes the loading dialog before
 * the base class resets.
 */
package app.result;

import androidx.annotation.NonNull;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.observer.ReferenceObserver;

import app.resources.AppContext;

import app.toast.Alerts;

import app.manager.DialogManager;


public class PublishResultCallback extends ReferenceObserver<Activity, Long> {

   public PublishResultCallback(Activity reference) {
      super(reference);
   }

   @Override
   public void onReferenceError(@NonNull Activity reference, Throwable e) {
      Alerts.showError(reference, e.getMessage(), AppContext.getString(R.string.string_hint));
   }

   @Override
   public void onReferenceNext(@NonNull Activity reference, Long id) {
      Intent intent = reference.getIntent();
      // A null intent or a missing bundle leaves args null, so only the id extra is returned.
      Bundle args = intent == null ? null : intent.getBundleExtra("request_args");
      Intent data = new Intent();
      if (args != null) {
         data.putExtra("request_args", args);
      }
      data.putExtra("id", id);
      reference.setResult(Activity.RESULT_OK, data);
      reference.finish();
      Alerts.toastRes(R.string.string_drawing_publish_success);
   }

   @Override
   public void reset() {
      DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
      super.reset();
   }
}
