/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), acting as an installed WeChat client (see WXAPIFactory): it approves a sign-in with a code made for that request and answers through the app's entry activity (.wxapi.WXEntryActivity); nothing is shared and payments stay unpaid. */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Share a message to a chat (scene 0), the timeline (1) or favorites (2). */
public final class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
