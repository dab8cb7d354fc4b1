package cn.quavatro.xinyu.ui.dialog.loading;

/**
 * Turns a job's progress step (0 to 100) into the loading dialog's progress. Steps below 99 run
 * the progress up to the step with the default animation; 99, the step a finished job reports,
 * fills it to 100 at once, which closes the dialog.
 */
public final class ProgressStepHelper {

    private ProgressStepHelper() {
    }

    public static void apply(ScheduleLoadingController controller, int step) {
        if (step >= 99) {
            controller.setProgress(100, 300);
        } else {
            controller.setProgress(Math.max(0, step), -1);
        }
    }
}
