// Stand-in for the ByteDance (Pangle) ad SDK's com.bytedance.sdk.openadsdk.TTImage (ads not rebuilt): a picture of a
// native ad.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
