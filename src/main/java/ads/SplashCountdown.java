package ads;

import android.os.CountDownTimer;

/**
 * Counts a shown platform splash down: each tick reports the time left, and the end closes the
 * splash.
 */
public class SplashCountdown extends CountDownTimer {

    public final int platform;
    public final MediaListener listener;

    public SplashCountdown(int platform, MediaListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.platform = platform;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onAdTick(platform, millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onAdClose(platform);
        }
    }
}
