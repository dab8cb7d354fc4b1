/*
 * Abstract holder that owns at most one view per instance and binds images into it. Every obtain
 * method funnels into obtainViewWithOptions, which calls the subclass's createView only while the
 * cached view is null and returns that cached view afterwards. loadImage forwards to bindImage.
 */
package app.image2;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

public abstract class ImageHolder<V extends View> {

  public CloseListener listener;

  public V view;

  public void setListener(CloseListener listener) {
    this.listener = listener;
  }

  public CloseListener getListener() {
    return this.listener;
  }

  public abstract V createView(ViewGroup parent, int width, int height, ImageLoader.DisplayOptions options);

  public V obtainView(ViewGroup parent) {
    return obtainViewWithSize(parent, -1, -1);
  }

  public V obtainViewWithSize(ViewGroup parent, int defWidth, int defHeight) {
    return obtainViewWithOptions(parent, defWidth, defHeight, null);
  }

  /**
   * Width, height and options take effect only on the first call; later calls return the cached
   * view unchanged, even with different arguments.
   */
  public V obtainViewWithOptions(ViewGroup parent, int width, int height, ImageLoader.DisplayOptions options) {
    if (this.view == null) {
      view = createView(parent, width, height, options);
    }
    return view;
  }

  public abstract void bindImage(Uri uri, int width, int height, boolean refresh);

  public void loadImage(Uri uri, int width, int height, boolean absolute, boolean refresh) {
    bindImage(uri, width, height, refresh);
  }


  public interface CloseListener {

    void onClose();
  }
}
