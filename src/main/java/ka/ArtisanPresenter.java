package ka;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import cn.quavatro.core.widget.CustomRecyclerView;

/**
 * Runs the face artisan page: takes the picked image, applies the effect chosen in its list and
 * keeps the result for export. It listens to the list's item clicks.
 */
public interface ArtisanPresenter extends CustomRecyclerView.OnItemClickListener {

    /**
     * The page the presenter drives.
     */
    interface View {
        /**
         * Shows or hides the loading dialog; cancel is the text of its cancel button (none when
         * empty) and progress the time in milliseconds the progress takes to run up.
         */
        void updateLoading(boolean visible, String message, String cancel, int progress);

        void onError(String message);

        void setListAdapter(RecyclerView.Adapter adapter);

        /**
         * The image to preview, the picked one or the processed one.
         */
        void onImageLoaded(File file);

        /**
         * Asks for an image unless the page was opened with one.
         */
        void pickImageIfNeeded();
    }

    void onImageSelected(File file);

    boolean isProcessing();

    /**
     * The image with the chosen effect; null until there is one.
     */
    File getProcessedFile();

    void cancel();

    void release();
}
