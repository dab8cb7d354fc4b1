package app.push;

import android.content.Context;

import java.util.Map;

/**
 * 推送消息监听接口，平台收到消息后通过该回调通知上层业务。
 */
public interface PushListener {
    /**
     * 推送服务启动完成后调用。
     */
    void onStart();

    /**
     * 收到推送消息时调用，携带消息内容。
     * @param context 上下文
     * @param data 消息数据
     */
    void onMessage(Context context, Map<String, String> data);

    /**
     * 推送事件发生时调用，携带类型、名称和数据。
     *
     * @param context  上下文
     * @param type     事件类型
     * @param name     事件名称
     * @param metadata 事件数据
     */
    void onEvent(Context context, String type, String name, Map<String, String> metadata);
}
