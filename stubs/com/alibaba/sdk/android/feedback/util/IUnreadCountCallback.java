/* Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback); the remote feedback service is not reached: its page (FeedbackPageActivity) sends nothing and there is never an unread reply. */
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int unreadCount);

    void onError(int code, String error);
}
