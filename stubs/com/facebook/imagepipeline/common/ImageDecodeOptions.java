// Stand-in for Fresco's com.facebook.imagepipeline.common.ImageDecodeOptions (and its builder).
package com.facebook.imagepipeline.common;

import android.graphics.Bitmap;

public class ImageDecodeOptions {

    public final Bitmap.Config bitmapConfig;

    private ImageDecodeOptions(Builder builder) {
        this.bitmapConfig = builder.bitmapConfig;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * This stays null unless set; Fresco's builder defaults to ARGB_8888.
         */
        private Bitmap.Config bitmapConfig;

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public ImageDecodeOptions build() {
            return new ImageDecodeOptions(this);
        }
    }
}
