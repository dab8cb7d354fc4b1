/*
 * Static helpers that fill in default arguments before delegating to a given ImageLoader. Most
 * variants call the loader's own create or load method directly, while createViewWithRequest first
 * assembles an ImageRequest from its arguments. resumeAll and releaseAll have empty bodies.
 */
package app.image2;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public final class ImageLoaderUtils {

  public static ImageView createView(ImageLoader loader, @NonNull View container, int width, int height, float ratio) {
    return loader.createViewWithScale(container, width, height, ratio, -1, null);
  }

  public static ImageView createViewWithPlaceholder(ImageLoader loader, @NonNull View container, int width, int height, float ratio, int placeholder) {
    return loader.createViewWithScale(container, width, height, ratio, placeholder, null);
  }

  public static ImageView createViewWithScale(ImageLoader loader, @NonNull View container, int width, int height, float ratio, int corners, ImageView.ScaleType scaleType) {
    return loader.createViewWithOptions(container, width, height, ratio, corners, scaleType, 0);
  }

  public static ImageView createViewWithRequest(ImageLoader loader, @NonNull View container, int width, int height, float ratio, int corners, ImageView.ScaleType scaleType, int fadeTime) {
    ImageLoader.ImageRequestBuilder2 builder = new ImageLoader.ImageRequestBuilder2(width, height, ratio);
    // A corners value of 0 requests a circle, a positive value a uniform radius, and a negative
    // value neither. For example, 12 gives eight entries of 12 with circle off, while -1 leaves
    // circle false and corners null.
    if (corners == 0) {
      builder.setCircle(true);
    } else if (corners > 0) {
      builder.setRadius(corners);
    }
    builder.setScaleType(scaleType);
    builder.setFadeDuration(fadeTime);
    return loader.createViewFromRequest(container, builder.build());
  }

  /**
   * Refresh is always false here; loadUriWithListener below instead passes a null listener
   * through.
   */
  public static void loadUri(ImageLoader loader, @NonNull ImageView container, Uri url, float ratio, boolean absolute) {
    loader.loadUri(container, url, ratio, absolute, false);
  }

  public static void loadUriWithListener(ImageLoader loader, @NonNull ImageView container, Uri url, float ratio, boolean absolute, boolean refresh) {
    loader.loadUriWithListener(container, url, ratio, absolute, refresh, null);
  }

  /**
   * 默认不做任何处理。
   */
  public static void resumeAll(ImageLoader loader) {

  }

  /**
   * 默认不做任何处理。
   */
  public static void releaseAll(ImageLoader loader) {

  }

}
