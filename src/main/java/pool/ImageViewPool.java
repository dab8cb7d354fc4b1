package pool;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayDeque;

/**
 * Keeps image views taken out of grids so that the next grid can use them again instead of
 * inflating new ones. Holds at most MAX_SIZE views.
 */
public class ImageViewPool {

    public static final int MAX_SIZE = 18;
    public static ImageViewPool instance;

    public final ArrayDeque<ImageView> pool = new ArrayDeque<>();

    public static ImageViewPool getInstance() {
        if (instance == null) {
            instance = new ImageViewPool();
        }
        return instance;
    }

    /**
     * A kept view of the parent's context, or a new one. It has no parent and no image.
     */
    public ImageView obtain(ViewGroup parent) {
        for (ImageView view : pool) {
            if (view.getContext() == parent.getContext()) {
                pool.remove(view);
                return view;
            }
        }
        // The app's image engine (Fresco) draws into drawee views.
        ImageView view = new SimpleDraweeView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    public void recycle(ImageView view) {
        if (view == null || view.getParent() != null || pool.contains(view)) {
            return;
        }
        view.setImageDrawable(null);
        if (pool.size() >= MAX_SIZE) {
            pool.pollFirst();
        }
        pool.addLast(view);
    }
}
