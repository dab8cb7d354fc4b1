package progress;

/**
 * Told how far a running job has come, as a step from 0 to 100 (a loading dialog, for one).
 */
public interface ProgressCallback {
    void onProgressStep(int step);
}
