/* Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback); the remote feedback service is not reached: its page (FeedbackPageActivity) sends nothing and there is never an unread reply. */
package com.alibaba.sdk.android.feedback.impl;

/** Lets the app explain a permission before the feedback page asks for it. */
public interface InterruptCallback {
    void goOnRequest();

    void stopRequest();
}
