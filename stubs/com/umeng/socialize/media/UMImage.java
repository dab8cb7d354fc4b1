// Stand-in for Umeng sharing's com.umeng.socialize.media.UMImage (sharing not rebuilt): an image to share, from a
// resource or a file.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage extends BaseMediaObject {
    private final int resId;
    private final File file;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.file = null;
    }

    public UMImage(Context context, File file) {
        this.resId = 0;
        this.file = file;
    }
}
