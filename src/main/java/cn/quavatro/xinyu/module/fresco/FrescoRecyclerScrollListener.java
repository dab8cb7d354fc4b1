/*
 * Pauses Fresco's image pipeline while a RecyclerView is dragged or settling, and resumes it when
 * scrolling goes idle.
 */
package cn.quavatro.xinyu.module.fresco;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

public class FrescoRecyclerScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Holds no state, so this one shared instance can be added to any number of lists. The
     * pipeline is global, so a scroll in one list pauses loading everywhere.
     */
    public final static FrescoRecyclerScrollListener FRESCO_RECYCLER_SCROLL_LISTENER = new FrescoRecyclerScrollListener();
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Fresco.getImagePipeline().resume();
        } else {
            Fresco.getImagePipeline().pause();
        }
    }

}
