/*
 * Receives the events of one download and shows them on one button: disabled while progress runs,
 * then restored to the text it had when this callback was made. Each method first takes the button
 * from the weak reference and does nothing when it has been collected.
 */
package photoview;

import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;

import downloader.DownloadCallback;

/**
 * Shows a photo download on its button: the percentage while it runs, then the button is enabled
 * again. The button is held weakly so a finished screen is not kept alive.
 */
public class DownloadButtonCallback implements DownloadCallback {

    public final WeakReference<TextView> buttonRef;
    public CharSequence label;

    public DownloadButtonCallback(TextView button) {
        this.buttonRef = new WeakReference<>(button);
        // The text is read once, here. Text set on the button later is replaced by this label when
        // the download ends or fails.
        this.label = button == null ? null : button.getText();
    }

    @Override
    public void onStart(String url) {
        TextView button = buttonRef.get();
        if (button != null) {
            button.setEnabled(false);
            // The button stays disabled until onError or onFinish, so it cannot start a second
            // download of its own.
            button.setText("0%");
        }
    }

    @Override
    public void onError(String url, String errorMsg) {
        TextView button = buttonRef.get();
        if (button != null) {
            button.setText(label);
            button.setEnabled(true);
            Toast.makeText(button.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgress(String url, float progress, long taskLength) {
        TextView button = buttonRef.get();
        if (button != null) {
            // Progress is shown as given, rounded to a whole number: 42.6 becomes "43%".
            button.setText(Math.round(progress) + "%");
        }
    }

    @Override
    public boolean onFinish(String url, Uri uri, File local) {
        TextView button = buttonRef.get();
        if (button != null) {
            button.setText(label);
            button.setEnabled(true);
            Toast.makeText(button.getContext(), "图片已保存到相册", Toast.LENGTH_SHORT).show();
        }
        // Returns true even when the button has already been collected.
        return true;
    }
}
