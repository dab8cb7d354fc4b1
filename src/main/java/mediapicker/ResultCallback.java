package mediapicker;

import app.model.media.MediaEntity;

/**
 * 媒体选择结果接口
 */
public interface ResultCallback {

    /**
     * 结果返回调用接口
     * @param entity 选中媒体数据
     */
    void onResult(MediaEntity entity);
}
