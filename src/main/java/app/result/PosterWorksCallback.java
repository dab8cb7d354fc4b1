package app.result;

import androidx.annotation.NonNull;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.observer.ReferenceObserver;

import app.manager.DialogManager;


public class PosterWorksCallback extends ReferenceObserver<PosterWorksCallback.Listener, PosterWorksBean> {

   public final boolean firstFlag;
   public final boolean secondFlag;

   public PosterWorksCallback(Listener reference, boolean firstFlag, boolean secondFlag) {
      super(reference);
      this.firstFlag = secondFlag;
      this.secondFlag = firstFlag;
   }

   @Override
   public void onReferenceError(@NonNull Listener reference, Throwable error) {
      // Error and success pass the flags in the same order. The message may be null if the
      // throwable carries none.
      reference.onPosterError(this.secondFlag, this.firstFlag, error.getLocalizedMessage());
   }

   @Override
   public void onReferenceNext(@NonNull Listener reference, PosterWorksBean value) {
      reference.onPosterLoaded(this.secondFlag, this.firstFlag, value);
   }

   @Override
   public void reset() {
      // Close the loading dialog before the base reset runs.
      DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
      super.reset();
   }

   /**
    * The callback reports back through this interface.
    */
   public interface Listener{

      void onPosterError(boolean same,boolean own,String  message);

      void onPosterLoaded(boolean same, boolean own, @NonNull PosterWorksBean data);
   }
}
