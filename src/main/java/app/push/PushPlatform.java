package app.push;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 推送平台统一抽象接口。
 * <p>
 * 各厂商平台（华为/小米/OPPO/VIVO/魅族）均实现该接口，
 * 由 {@link PushManager} 统一调度管理。
 */
public interface PushPlatform {

    /**
     * 平台初始化。
     *
     * @param config 平台配置参数（如 appkey、appsecret 等）
     * @return 初始化是否成功
     */
    boolean init(Map<String, String> config);

    /**
     * 启动推送。
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    void start(Context context, ResultCallback callback);

    /**
     * 注册用户身份，将当前设备与指定用户绑定。
     *
     * @param userId   用户 ID
     * @param callback 结果回调
     */
    void registerUser(long userId, ResultCallback callback);

    /**
     * 解除用户与当前设备的绑定。
     *
     * @param userId   用户 ID
     * @param callback 结果回调
     */
    void unregisterUser(long userId, ResultCallback callback);

    /**
     * 订阅推送主题。
     *
     * @param topic    主题名
     * @param callback 结果回调
     */
    void subscribe(String topic, ResultCallback callback);

    /**
     * 取消订阅推送主题。
     *
     * @param topic    主题名
     * @param callback 结果回调
     */
    void unsubscribe(String topic, ResultCallback callback);

    /**
     * 判断是否已订阅指定主题。
     *
     * @param topic 主题名
     * @return 是否已订阅
     */
    boolean hasTopic(String topic);

    /**
     * 获取平台提供的推送标识。
     *
     * @param context 上下文
     * @param replyTo 标识分组
     * @return 推送标识，可为 null 或空串
     */
    String getToken(Context context, String replyTo);

    /**
     * 推送服务启动后调用。
     */
    void resume();

    /**
     * 销毁平台资源。
     */
    void destroy();

    /**
     * 判断平台是否已就绪。
     *
     * @return 是否就绪
     */
    boolean isReady();

    /**
     * 判断当前平台在请求的设备上是否可用。
     *
     * @param context 上下文
     * @return 是否可用
     */
    boolean isSupported(Context context);

    /**
     * 获取推送 ID。
     *
     * @return 推送 ID
     */
    String getPushId();

    /**
     * 获取已订阅的主题。
     *
     * @return 主题列表
     */
    List<String> getTopics();

    /**
     * 操作结果回调接口。
     */
    interface ResultCallback {
        /**
         * 结果回调。
         *
         * @param result  是否成功
         * @param message 附带信息
         * @param ex      附加数据（可为 null）
         */
        void onResult(boolean result, String message, Object ex);
    }
}
