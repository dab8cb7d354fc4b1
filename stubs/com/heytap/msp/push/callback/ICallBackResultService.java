// Stand-in for the Oppo (Heytap) push SDK's com.heytap.msp.push.callback.ICallBackResultService (push not rebuilt):
// results of the push calls.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID, String packageName, String content);

    void onUnRegister(int responseCode, String message, String content);

    void onSetPushTime(int responseCode, String message);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onError(int responseCode, String message, String name, String content);
}
