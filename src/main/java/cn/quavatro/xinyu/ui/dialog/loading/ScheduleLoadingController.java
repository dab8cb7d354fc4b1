package cn.quavatro.xinyu.ui.dialog.loading;

/**
 * A loading view that shows a job's progress and message.
 */
public interface ScheduleLoadingController {

    /**
     * Runs the progress up to schedule (0 to 100) over the given time; -1 takes the default.
     */
    void setProgress(int schedule, int animationDurationMs);

    void updateMessage(CharSequence text);

    /**
     * The job reached step (0 to 100, 99 when finished).
     */
    default void onProgressStep(int step) {
        ProgressStepHelper.apply(this, step);
    }
}
