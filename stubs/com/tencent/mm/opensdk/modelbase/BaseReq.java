/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk); the WeChat client is never reached here: it reports as not installed and requests are not sent. */
package com.tencent.mm.opensdk.modelbase;

/** A request sent to WeChat; its type is one of the ConstantsAPI commands. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
