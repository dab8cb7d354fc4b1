/*
 * Picks one vendor push platform by reflection when the singleton is built, then starts it in two
 * steps. init hands the platform onInitCallback. A success sets enabled and posts a delayed
 * message whose handling calls start, which registers on EventBus, syncs the logged-in user and
 * notifies the platform and listener. putConfig must fill configs before the first getInstance,
 * because construction reads them. Until enabled is set, topic calls and user events do nothing.
 */
package app.push;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.ApiClient;
import cn.quavatro.core.BaseApplication;
import app.observer.BaseObserver;
import log.Logger;
import api.UpdateApi;
import app.account.AccountManager;
import event.UserAuthorizeEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

import device.RomChecker;

/**
 * 推送管理器，负责选择并初始化推送平台、订阅/取消订阅主题、消息分发与上报及生命周期管理。
 */
public class PushManager {

    /**
     * Settings keyed by platform class name. createPlatform passes the matching entry to the
     * platform's init, or null when none was put.
     */
    public static final Map<String, Map<String, String>> configs = new HashMap<>();
    /**
     * Built lazily by getInstance. destroy clears it, so the next getInstance runs platform
     * selection again.
     */
    public static PushManager instance;
    public PushHandler handler;

    /**
     * Runs on the main looper, so the delayed start and everything it triggers happen on the main
     * thread. It starts whatever getInstance returns when the message is delivered.
     */
    public static class PushHandler extends Handler {
        public static final int MSG_START = 1;

        public PushHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_START) {
                startInstance(PushManager.getInstance());
            }
        }
    }
    /**
     * Set by scheduleCheck on a successful init result and again by start. Nothing in this class
     * resets it, so init can succeed only once per manager.
     */
    public boolean enabled = false;
    public PushPlatform platform;
    public PushListener reporter;

    /**
     * The class matching the ROM is tried first, and a ROM no check recognises uses the same class
     * as the last vendor check. If that yields nothing, the loop tries every known class in a
     * fixed order and keeps the first that succeeds. If none does, platform stays null.
     */
    public PushManager() {
        RomChecker romChecker = new RomChecker();
        if(romChecker.isHuawei()) {
            platform = createPlatform(HUAWEI_CLASS);
        } else if(romChecker.isOppo()) {
            platform = createPlatform(OPPO_CLASS);
        } else if(romChecker.isVivo()) {
            platform = createPlatform(VIVO_CLASS);
        } else if(romChecker.isXiaomi()) {
            platform = createPlatform(XIAOMI_CLASS);
        } else {
            platform = createPlatform(XIAOMI_CLASS);
        }
        if(platform == null) {
            for (String className : new String[]{
                    HUAWEI_CLASS, OPPO_CLASS, VIVO_CLASS, MEIZU_CLASS, XIAOMI_CLASS
            }) {
                platform = createPlatform(className);
                if(platform != null) {
                    break;
                }
            }
        }
    }

    public static void startInstance(PushManager manager) {
        manager.start();
    }

    /**
     * Writes appkey and appsecret into the caller's map, or into a new one when it is null. It
     * stores the map under the class name, replacing any earlier entry. An empty class name is
     * ignored.
     */
    public static void putConfig(final String className, final String key, final String secret, Map<String, String> config) {
        if(TextUtils.isEmpty(className)) return;
        if (config == null) {
            //noinspection rawtypes
            config = new HashMap();
        }
        config.put("appkey", key);
        config.put("appsecret", secret);
        configs.put(className, config);
    }

    /**
     * 销毁管理器实例，释放所有推送相关资源。
     */
    public static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /**
     * 获取推送管理器单例实例。
     *
     * @return 推送管理器
     */
    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public static Map<String, String> getConfig(final String className) {
        if(TextUtils.isEmpty(className)) return null;
        return configs.get(className);
    }

    /**
     * 获取推送平台返回的标识。
     *
     * @param context 上下文
     * @param group   标识分组
     * @return 推送标识，为空时返回基于包名的默认标识
     */
    public String getPushTag(Context context, String group) {
        String data = null;
        if(context != null && platform != null) {
            data = platform.getToken(context, group);
        }
        // Falls back to a tag built from the application package name when the context or platform
        // is missing, or when the token is null or empty.
        if(TextUtils.isEmpty(data)) {
            data = "mipush_" + BaseApplication.getInstance().getPackageName() + "_default";
        }
        return data;
    }

    /**
     * 获取内部消息处理器。
     *
     * @return PushHandler 实例
     */
    @NonNull
    public PushHandler getHandler() {
        if (this.handler == null) {
            this.handler = new PushHandler();
        }
        return this.handler;
    }

    /**
     * 获取当前推送平台实例。
     *
     * @return 当前平台，若没有可用平台则返回 null
     */
    public PushPlatform getPlatform() {
        return this.platform;
    }

    /**
     * 初始化推送平台，注册消息监听。
     *
     * @param context  上下文
     * @param reporter 消息回调监听器，可为 null
     */
    public void init(final Context context, final PushListener reporter) {
        // Once enabled is set this returns at once, so a second init after success never restarts
        // the platform. The listener is kept even if the platform's start later reports failure.
        if (context == null || platform == null || enabled || !platform.isReady()) {
            return;
        }
        this.reporter = reporter;
        platform.start(context, this::onInitCallback);
    }

    /**
     * 初始化完成后内部回调，触发延迟调度检查。
     *
     * @param result  是否成功
     * @param message 附带信息
     * @param ex      附加数据
     */
    public final void onInitCallback(boolean result, String message, Object ex) {
        scheduleCheck(result);
    }

    /**
     * 注册推送用户后的回调，用于上报 PushId 到服务器。
     *
     * @param result  是否成功
     * @param message 附带信息
     * @param ex      附加数据，按字符串上报
     */
    public final void onRegisterCallback(boolean result, String message, Object ex) {
        // Reports the push id and the callback's extra data to the server whatever the result flag
        // says. The extra data is cast to String, so a platform must pass a String or null there.
        ApiClient.create(UpdateApi.class)
                .registerPush(1, platform.getPushId(), (String) ex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver());
    }

    /**
     * 将推送事件转发给监听器。
     *
     * @param context  上下文
     * @param tag      事件类型
     * @param type     事件名称
     * @param metadata 事件数据
     */
    public void sendEvent(Context context, String tag, String type, Map<String, String> metadata) {
        if (null != this.reporter) {
            this.reporter.onEvent(context, tag, type, metadata);
        }
    }

    /**
     * Unregisters from EventBus, destroys the platform and drops pending start messages. The
     * platform field and the enabled flag keep their values.
     */
    public final void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.platform != null) {
            this.platform.destroy();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        this.handler = null;
    }

    /**
     * 监听用户推送状态事件，注册或解绑推送用户身份。
     *
     * @param event 用户鉴权事件
     */
    @Subscribe
    public void onRegistUserPushStatus(UserAuthorizeEvent event) {
        // State 0 binds the user on the platform and reports the push id through
        // onRegisterCallback. Any other state unbinds the user and asks the server to drop that
        // user's registration.
        if(event == null || !enabled || platform == null) {
            return;
        }
        if(event.getState() == 0) {
            platform.registerUser(event.getUserId(), this::onRegisterCallback);
        } else {
            platform.unregisterUser(event.getUserId(), null);
            ApiClient.create(UpdateApi.class).unregisterPush(1, event.getUserId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver());
        }
    }

    /**
     * 平台初始化成功后延迟启动：注册事件监听，同步当前用户推送状态，并通知平台与监听器。
     */
    public final void start() {
        // enabled is set first so the direct call to onRegistUserPushStatus below passes its
        // guard. The isRegistered check avoids a second registration, which EventBus rejects with
        // an exception.
        enabled = true;
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // An existing login is synced here because no authorize event may arrive for it.
        if(AccountManager.getInstance().isLoggedIn()){
            onRegistUserPushStatus(new UserAuthorizeEvent(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getUserState()));
        }
        if (null != this.platform) {
            this.platform.resume();
        }
        if(null != this.reporter) {
            this.reporter.onStart();
        }
    }

    /**
     * 创建指定厂商平台的推送实例。
     *
     * @param name 平台类全限定名
     * @return 平台实例，创建失败时返回 null
     */
    public final PushPlatform createPlatform(final String name) {
        // Needs a public no-argument constructor. A platform is returned only if init with its
        // config succeeds and it then reports ready; one that inits but is not ready is destroyed
        // first. A missing class is silent and other failures are printed, and both return null.
        try {
            final PushPlatform newPlatform = (PushPlatform) Class.forName(name).newInstance();
            if (newPlatform.init(configs.get(name))) {
                if (newPlatform.isReady()) {
                    Logger.info("推送服务", "初始化推送服务", name);
                    return newPlatform;
                }
                newPlatform.destroy();
            }
        } catch (ClassNotFoundException e) {
            // 平台模块未集成时类不存在，不作为错误处理
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 处理收到的推送消息，分发给上层监听器，并在需要时上报回执。
     *
     * @param context 上下文
     * @param map     消息数据
     */
    public void handleMessage2(Context context, Map<String, String> map) {
        if (null != this.reporter) {
            this.reporter.onMessage(context, map);
        }

        // A non-empty report value is sent after the listener has seen the message. The result is
        // observed on the IO scheduler, not the main thread.
        if (map != null && map.containsKey("report") && !TextUtils.isEmpty(map.get("report"))) {

            ApiClient.create(UpdateApi.class).report(map.get("report"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseObserver());
        }
    }

    /**
     * 判断指定上下文中推送服务是否可用。
     *
     * @param context 上下文
     * @return 是否可用
     */
    public boolean isAvailable(Context context) {
        return null != context && platform != null && platform.isSupported(context);
    }

    /**
     * 订阅推送主题。
     *
     * @param topic 主题名
     */
    public void subscribeTopic(String topic) {
        subscribeTopicCallback(topic, null);
    }

    /**
     * 订阅推送主题并附带回调。
     *
     * @param topic    主题名
     * @param callback 结果回调
     */
    public void subscribeTopicCallback(String topic, PushPlatform.ResultCallback callback) {
        // Before enabled is set, without a platform, or for an empty topic, nothing is sent and
        // the callback is never called.
        if (enabled && platform != null && !TextUtils.isEmpty(topic)) {
            platform.subscribe(topic, callback);
        }
    }

    /**
     * 取消订阅推送主题。
     *
     * @param topic 主题名
     */
    public void unsubscribeTopic(String topic) {
        unsubscribeTopicCallback(topic, null);
    }

    /**
     * 取消订阅推送主题并附带回调。
     *
     * @param topic    主题名
     * @param callback 结果回调
     */
    public void unsubscribeTopicCallback(String topic, PushPlatform.ResultCallback callback) {
        if (enabled && platform != null && !TextUtils.isEmpty(topic)) {
            platform.unsubscribe(topic, callback);
        }
    }

    /**
     * 平台初始化完成后调度启动。
     *
     * @param enabled 初始化是否成功
     */
    public void scheduleCheck(boolean enabled) {
        // A failed init schedules nothing. Removing any pending start before posting collapses
        // repeated successes: results at 0 ms and 1000 ms give a single start near 2800 ms.
        if(enabled) {
            this.enabled = true;
            getHandler().removeMessages(PushHandler.MSG_START);
            getHandler().sendEmptyMessageDelayed(PushHandler.MSG_START, 1800);
        }
    }

    /**
     * Each name serves both as the reflective lookup and as the configs key. The fields are not
     * final, so changing one before the first getInstance changes which class is tried.
     */
    public static String HUAWEI_CLASS = PushConfig2.PUSH_PACKAGE + ".huawei.HuaweiPushPlatform";
    public static String XIAOMI_CLASS = PushConfig2.PUSH_PACKAGE + ".xiaomi.XiaomiPushPlatform";
    public static String OPPO_CLASS = PushConfig2.PUSH_PACKAGE + ".oppo.OppoPushPlatform";
    public static String VIVO_CLASS = PushConfig2.PUSH_PACKAGE + ".vivo.VivoPushPlatform";
    public static String MEIZU_CLASS = PushConfig2.PUSH_PACKAGE + ".meizu.MeizuPushPlatform";
}
