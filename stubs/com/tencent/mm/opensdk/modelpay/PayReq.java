/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), acting as an installed WeChat client (see WXAPIFactory): it approves a sign-in with a code made for that request and answers through the app's entry activity (.wxapi.WXEntryActivity); nothing is shared and payments stay unpaid. */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Pay an order prepared by the server. */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
