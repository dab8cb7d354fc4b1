/*
 * Defines how the picker creates and fills its image views, so the view type can follow the
 * loading library, as with the Fresco engine.
 */
package cn.quavatro.imagepicker;

import android.view.View;
import android.widget.ImageView;

public interface ImageEngine<V extends ImageView> {

    /**
     * 获取imageview
     * */
    V getImageView(View parent, float ratio);

    /**
     * 加载图片缩略图
     * */
    void loadThumbnail(V view, String uri, float ratio);

    /**
     * 加载图片
     * */
    void loadImage(V view, String uri);

    /**
     * 加载gif图片
     * */
    void loadGifImage(V view, String uri);
}
