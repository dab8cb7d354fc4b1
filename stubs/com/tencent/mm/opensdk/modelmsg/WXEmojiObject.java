/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk); the WeChat client is never reached here: it reports as not installed and requests are not sent. */
package com.tencent.mm.opensdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;

    public void setEmojiPath(String emojiPath) {
        this.emojiPath = emojiPath;
    }
}
