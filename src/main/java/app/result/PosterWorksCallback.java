/*
 * Forwards the outcome of a poster load to a Listener, passing along the two flags fixed at
 * construction so the listener decides whether to treat the data as works and whether to exit
 * afterwards. reset closes the loading dialog before the base class resets.
 */
package app.result;

import androidx.annotation.NonNull;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.observer.ReferenceObserver;

import app.manager.DialogManager;


public class PosterWorksCallback extends ReferenceObserver<PosterWorksCallback.Listener, PosterWorksBean> {

   public final boolean exitAfter;
   public final boolean asWorks;

   public PosterWorksCallback(Listener reference, boolean asWorks, boolean exitAfter) {
      super(reference);
      this.exitAfter = exitAfter;
      this.asWorks = asWorks;
   }

   @Override
   public void onReferenceError(@NonNull Listener reference, Throwable error) {
      // Only the localized message reaches the listener, not the Throwable itself.
      reference.onPosterError(this.asWorks, this.exitAfter, error.getLocalizedMessage());
   }

   @Override
   public void onReferenceNext(@NonNull Listener reference, PosterWorksBean value) {
      reference.onPosterLoaded(this.asWorks, this.exitAfter, value);
   }

   @Override
   public void reset() {
      DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
      super.reset();
   }

   public interface Listener{

      void onPosterError(boolean asWorks,boolean exitAfter,String  message);

      void onPosterLoaded(boolean asWorks, boolean exitAfter, @NonNull PosterWorksBean data);
   }
}
