/*
 * Contract for an image loader that creates ImageView subclasses and loads URIs into them, plus
 * the value types that configure it. DisplayOptions holds placeholder, loading, empty and error
 * drawables with their scale types, and ImageRequest extends it with size, border, corner, circle,
 * blur and rotation settings. Each builder wraps one mutable instance, writes its fields through
 * chained setters, and returns that same instance from build.
 */
package app.image2;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public interface ImageLoader<V extends ImageView> {

  int MAX_SIZE = 999999;

  DisplayOptions getDisplayOptions();

  V createView(@NonNull View container, int width, int height, float ratio);

  V createViewWithPlaceholder(@NonNull View container, int width, int height, float ratio, int placeholder);

  V createViewWithScale(@NonNull View container, int width, int height, float ratio, int corners, ImageView.ScaleType scaleType);

  V createViewWithOptions(@NonNull View container, int width, int height, float ratio, int corners, ImageView.ScaleType scaleType, int fadeTime);

  /**
   * Takes every setting in one ImageRequest; the other create methods take their settings as
   * separate arguments.
   */
  V createViewFromRequest(@NonNull View container, @NonNull ImageLoader.ImageRequest request);

  void loadUri(@NonNull V container, Uri url, float ratio, boolean absolute, boolean refresh);

  void loadUriWithRatio(@NonNull V container, Uri url, float ratio, boolean absolute);

  void loadUriResized(@NonNull V container, int width, int height, Uri url);

  void loadUriWithListener(@NonNull V container, Uri url, float ratio, boolean absolute, boolean refresh, ImageLoadListener listener);

  void pause();

  void cancel();

  void release();

  ImageHolder getHolder();


  /**
   * Plain mutable settings with no initialisers, so an unset drawable id is 0, an unset scale type
   * is null and an unset fade duration is 0.
   */
  class DisplayOptions {

    @DrawableRes
    public int placeholderRes;
    @DrawableRes
    public int loadingRes;
    public ImageView.ScaleType loadingScaleType;
    @DrawableRes
    public int emptyRes;
    public ImageView.ScaleType emptyScaleType;
    public int fadeDuration;
    @DrawableRes
    public int errorRes;
    public ImageView.ScaleType errorScaleType;
    public ImageView.ScaleType scaleType;
    @DrawableRes
    public int backgroundRes;
    public int progressColor;
    public ImageView.ScaleType placeholderScaleType;

    public int getPlaceholderRes() {
      return placeholderRes;
    }

    public int getLoadingRes() {
      return loadingRes;
    }

    public ImageView.ScaleType getLoadingScaleType() {
      return loadingScaleType;
    }

    public int getEmptyRes() {
      return emptyRes;
    }

    public ImageView.ScaleType getEmptyScaleType() {
      return emptyScaleType;
    }

    public int getFadeDuration() {
      return fadeDuration;
    }

    public int getErrorRes() {
      return errorRes;
    }

    public ImageView.ScaleType getErrorScaleType() {
      return errorScaleType;
    }

    public ImageView.ScaleType getScaleType() {
      return scaleType;
    }

    public int getBackgroundRes() {
      return backgroundRes;
    }

    public int getProgressColor() {
      return progressColor;
    }

    public ImageView.ScaleType getPlaceholderScaleType() {
      return placeholderScaleType;
    }
  }

  /**
   * Each setter writes straight into the single DisplayOptions created in the constructor and
   * returns the builder for chaining.
   */
  class DisplayOptionsBuilder {

    public DisplayOptions options;

    public DisplayOptionsBuilder() {
      options = new DisplayOptions();
    }

    /**
     * 设置默认占位图。
     *
     * @param resId 占位图
     */
    public DisplayOptionsBuilder setPlaceholderRes(@DrawableRes int resId) {
      options.placeholderRes = resId;
      return this;
    }

    /**
     * 通过资源显示加载图。
     *
     * @param resId 加载图
     */
    public DisplayOptionsBuilder setLoading(@DrawableRes int resId, ImageView.ScaleType scaleType) {
      options.loadingRes = resId;
      options.loadingScaleType = scaleType;
      return this;
    }

    /**
     * 通过资源显示空图。
     *
     * @param resId 空图
     */
    public DisplayOptionsBuilder setEmpty(@DrawableRes int resId, ImageView.ScaleType scaleType) {
      options.emptyRes = resId;
      options.emptyScaleType = scaleType;
      return this;
    }

    /**
     * 通过资源显示错误图。
     *
     * @param resId 错误图
     */
    public DisplayOptionsBuilder setError(@DrawableRes int resId, ImageView.ScaleType scaleType) {
      options.errorRes = resId;
      options.errorScaleType = scaleType;
      return this;
    }

    /**
     * 设置渐变动画时长。
     *
     * @param time 时长
     */
    public DisplayOptionsBuilder setFadeDuration(int time) {
      options.fadeDuration = time;
      return this;
    }

    /**
     * 设置图片位图绘制类型，指定缩放样式。
     *
     * @param scaleType 缩放样式
     */
    public DisplayOptionsBuilder setScaleType(ImageView.ScaleType scaleType) {
      options.scaleType = scaleType;
      return this;
    }

    /**
     * 输出参数。
     *
     * @return 设置的显示参数对象
     */
    public DisplayOptions build() {
      // Returns the builder's own instance, not a copy, so setters called after build still change
      // the options already handed out.
      return options;
    }

  }

  /**
   * Inherits every display field, so the builder sets placeholder, loading, empty, error, fade and
   * scale settings on it directly. The static setters here each write one field and touch nothing
   * else. Keeping circle and corners consistent is left to ImageRequestBuilder2.
   */
  class ImageRequest extends DisplayOptions {

    public int width;
    public int height;
    public float aspectRatio;
    public int borderColor;
    public float borderWidth;
    /**
     * Eight radii, two per corner, in top-left, top-right, bottom-right, bottom-left order as the
     * builder fills them; null means no per-corner radii.
     */
    public float[] corners;
    public boolean circle;
    public int rotation;
    public float blurRadius;
    public int overlayColor;
    public float padding;

    /**
     * Sets only size and aspect ratio; every other field starts at its Java default of 0, 0f,
     * false or null.
     */
    public ImageRequest(int width, int height, float aspectRatio) {
      this.width = width;
      this.height = height;
      this.aspectRatio = aspectRatio;
    }

    public static void setBorderColor(ImageRequest request, int color) {
      request.borderColor = color;
    }

    public static void setBorderWidth(ImageRequest request, float width) {
      request.borderWidth = width;
    }

    public static void setCircle(ImageRequest request, boolean state) {
      request.circle = state;
    }

    public static void setCorners(ImageRequest request, float[] corners) {
      request.corners = corners;
    }

    public static void setRotation(ImageRequest request, int rotation) {
      request.rotation = rotation;
    }

    public static void setBlurRadius(ImageRequest request, float radius) {
      request.blurRadius = radius;
    }

    public int getBorderColor() {
      return borderColor;
    }

    public float getBorderWidth() {
      return borderWidth;
    }

    public boolean isCircle() {
      return circle;
    }

    public float[] getCorners() {
      return corners;
    }

    public int getHeight() {
      return height;
    }

    public int getRotation() {
      return rotation;
    }

    public float getBlurRadius() {
      return blurRadius;
    }

    public float getAspectRatio() {
      return aspectRatio;
    }

    public int getWidth() {
      return width;
    }

    public int getOverlayColor() {
      return overlayColor;
    }

    public float getPadding() {
      return padding;
    }

  }

  /**
   * Builds one ImageRequest in place. Circle and corner settings override each other, so whichever
   * of setCircle and setCorners is called last decides the shape.
   */
  class ImageRequestBuilder2 {

    public ImageRequest request;

    public ImageRequestBuilder2(int width, int height, float ratio) {
      request = new ImageRequest(width, height, ratio);
    }

    /**
     * 设置默认占位图。
     *
     * @param resId 占位图
     */
    public ImageRequestBuilder2 setPlaceholderRes(@DrawableRes int resId) {
      request.placeholderRes = resId;
      return this;
    }

    /**
     * 设置显示图片描边。
     *
     * @param width 描边线宽
     * @param color 描边颜色
     */
    public ImageRequestBuilder2 setBorder(float width, int color) {
      ImageRequest.setBorderColor(request, color);
      ImageRequest.setBorderWidth(request, width);
      return this;
    }

    /**
     * 通过资源显示加载图。
     *
     * @param resId 加载图
     */
    public ImageRequestBuilder2 setLoading(@DrawableRes int resId, ImageView.ScaleType scaleType) {
      request.loadingRes = resId;
      request.loadingScaleType = scaleType;
      return this;
    }

    /**
     * 通过资源显示空图。
     *
     * @param resId 空图
     */
    public ImageRequestBuilder2 setEmpty(@DrawableRes int resId, ImageView.ScaleType scaleType) {
      request.emptyRes = resId;
      request.emptyScaleType = scaleType;
      return this;
    }

    /**
     * 通过资源显示错误图。
     *
     * @param resId 错误图
     */
    public ImageRequestBuilder2 setError(@DrawableRes int resId, ImageView.ScaleType scaleType) {
      request.errorRes = resId;
      request.errorScaleType = scaleType;
      return this;
    }

    /**
     * 设置是否显示为圆形
     *
     * @param state 是否显示为圆形
     */
    public ImageRequestBuilder2 setCircle(boolean state) {
      ImageRequest.setCircle(request, state);
      // Turning circle on clears any corners. Turning it off leaves earlier corners in place, so
      // setRadius(4) followed by setCircle(false) keeps radius 4 on every corner.
      if (state) {
        ImageRequest.setCorners(request, null);
      }
      return this;
    }

    /**
     * 设置全圆角半径
     *
     * @param radius 圆角半径
     */
    public ImageRequestBuilder2 setRadius(float radius) {
      // All eight entries are equal, so setRadius(6) stores {6,6,6,6,6,6,6,6} and, through
      // setCorners, also turns the circle flag off.
      float[] corners = new float[]{
          radius, radius, radius, radius,
          radius, radius, radius, radius
      };
      setCorners(corners);
      return this;
    }

    /**
     * 分别设置四个角的圆角半径。
     */
    public ImageRequestBuilder2 setCornerRadii(float tl, float tr, float br, float bl) {
      // Each corner's value fills two adjacent slots: setCornerRadii(4, 8, 0, 2) yields
      // {4,4,8,8,0,0,2,2}.
      float[] corners = new float[]{
          tl, tl, tr, tr,
          br, br, bl, bl
      };
      setCorners(corners);
      return this;
    }

    public ImageRequestBuilder2 setCorners(float[] corners) {
      ImageRequest.setCorners(request, corners);
      // Only a non-null array of exactly eight entries switches the circle flag off. Null, or any
      // other length, is stored as given and leaves the circle flag untouched.
      if (corners != null && corners.length == 8) {
        ImageRequest.setCircle(request, false);
      }
      return this;
    }

    /**
     * 设置显示图旋转角度。
     *
     * @param degree 旋转角度
     */
    public ImageRequestBuilder2 setRotation(int degree) {
      ImageRequest.setRotation(request, degree);
      return this;
    }

    /**
     * 设置显示图的毛玻璃模糊半径。
     *
     * @param radius 毛玻璃半径
     */
    public ImageRequestBuilder2 setBlurRadius(int radius) {
      // The int radius is widened to float when it is stored.
      ImageRequest.setBlurRadius(request, radius);
      return this;
    }

    /**
     * 设置渐变动画时长。
     *
     * @param time 时长
     */
    public ImageRequestBuilder2 setFadeDuration(int time) {
      request.fadeDuration = time;
      return this;
    }

    /**
     * 设置图片位图绘制类型，指定缩放样式。
     *
     * @param scaleType 缩放样式
     */
    public ImageRequestBuilder2 setScaleType(ImageView.ScaleType scaleType) {
      request.scaleType = scaleType;
      return this;
    }

    /**
     * 输出最终设置参数的图片描述对象。
     *
     * @return 图片描述对象
     */
    public ImageRequest build() {
      // Hands back the wrapped request itself, so later builder calls keep changing it.
      return request;
    }

  }

}
