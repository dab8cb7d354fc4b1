package app.image2;

import cn.quavatro.core.BaseApplication;

/**
 * 获取加载器。
 */
public final class ImageLoaderProvider {

  /**
   * 获取加载器。
   *
   * @param host 加载器宿主，当前未使用
   * @return 图片加载器
   */
  public static ImageLoader getLoader(ImageLoaderHost host) {
    // The host argument is ignored, so every caller gets the same application-wide loader.
    return BaseApplication.getInstance().getResourceCache();
  }


}
