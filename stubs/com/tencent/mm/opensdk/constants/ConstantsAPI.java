/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk); the WeChat client is never reached here: it reports as not installed and requests are not sent. */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;
}
