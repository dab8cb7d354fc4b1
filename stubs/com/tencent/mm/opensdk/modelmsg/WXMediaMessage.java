/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk); the WeChat client is never reached here: it reports as not installed and requests are not sent. */
package com.tencent.mm.opensdk.modelmsg;

/** A message to share: the media object plus title, description and thumbnail bytes. */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The content of a message. */
    public interface IMediaObject {
    }
}
