package ad;

import android.os.CountDownTimer;

import ads.AdListener;

/**
 * Counts a shown splash down: each tick reports the time left, and the end dismisses the splash.
 */
public class SplashTimer extends CountDownTimer {

    public final int type;
    public final AdListener listener;

    public SplashTimer(int type, AdListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick(type, millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onDismissed(type);
        }
    }
}
