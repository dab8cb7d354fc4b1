/*
 * Hands a loaded Design to the DrawingHost and closes the loading dialog, and on error clears the
 * host's item to null instead. This class does not override reset, so each path dismisses the
 * dialog itself.
 */
package app.result;

import androidx.annotation.NonNull;
import app.drawing.DrawingHost;

import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.observer.ReferenceObserver;

import app.drawing.design.Design;

import app.manager.DialogManager;


public class ValueLoadCallback extends ReferenceObserver<DrawingHost, Design> {

   public ValueLoadCallback(DrawingHost reference) {
      super(reference);
   }

   @Override
   public void onReferenceError(DrawingHost reference, Throwable error) {
      reference.setItem(null);
      DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
   }

   @Override
   public void onReferenceNext(@NonNull DrawingHost reference, Design design) {
      reference.setItem(design);
      DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
   }

}
