/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), acting as an installed WeChat client (see WXAPIFactory): it approves a sign-in with a code made for that request and answers through the app's entry activity (.wxapi.WXEntryActivity); nothing is shared and payments stay unpaid. */
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }
}
