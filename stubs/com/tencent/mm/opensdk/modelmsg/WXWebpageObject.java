/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), acting as an installed WeChat client (see WXAPIFactory): it approves a sign-in with a code made for that request and answers through the app's entry activity (.wxapi.WXEntryActivity); nothing is shared and payments stay unpaid. */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
