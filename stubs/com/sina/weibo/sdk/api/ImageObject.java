/* Stand-in for the Sina Weibo open SDK (com.sina.weibo.sdk); the Weibo client is never reached here: sign-in reports failure and a share reports an error. */
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
