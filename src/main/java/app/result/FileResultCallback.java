/*
 * Returns a produced file to the Activity that started this screen: on success the file becomes a
 * Uri result with RESULT_OK and the Activity finishes, and on error an alert shows the localized
 * message. reset closes the loading dialog before the base class resets.
 */
package app.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.observer.ReferenceObserver;

import java.io.File;

import app.resources.AppContext;

import app.toast.Alerts;

import app.manager.DialogManager;

public class FileResultCallback extends ReferenceObserver<Activity, File> {

   public FileResultCallback(Activity reference) {
      super(reference);
   }

   @Override
   public void onReferenceError(Activity reference, Throwable error) {
      Alerts.showError(reference, error.getLocalizedMessage(), AppContext.getString(R.string.string_hint));
   }

   @Override
   public void onReferenceNext(Activity reference, File file) {
      Uri uri = AppContext.getFileUri(file);
      Intent intent = reference.getIntent();
      // With no launching intent or no bundle, args is null and the result carries only the type
      // marker and the Uri.
      Bundle args = intent == null ? null : intent.getBundleExtra("request_args");
      Intent data = new Intent();
      if (args != null) {
         data.putExtra("request_args", args);
      }
      data.putExtra("type", "uri");
      data.setData(uri);
      reference.setResult(Activity.RESULT_OK, data);
      reference.finish();
   }

   @Override
   public void reset() {
      DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
      super.reset();
   }
}
