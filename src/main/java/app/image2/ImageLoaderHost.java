package app.image2;

/**
 * Implemented by objects that supply their own image loader.
 */
public interface ImageLoaderHost {

  /**
   * 获取图片加载器。
   *
   * @return 图片加载器
   */
  ImageLoader getImageLoader();

}
