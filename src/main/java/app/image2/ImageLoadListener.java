/*
 * Callbacks that report a URL's download progress and its load failures.
 */
package app.image2;

public interface ImageLoadListener {

  void onProgress(String url, int maxSize, int downloaded);

  void onError(String url, Throwable t);

}
