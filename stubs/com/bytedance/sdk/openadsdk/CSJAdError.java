// Stand-in for the ByteDance (Pangle) ad SDK's com.bytedance.sdk.openadsdk.CSJAdError (ads not rebuilt): why a splash
// request failed.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
