// Stand-in for Fresco's com.facebook.common.util.UriUtil.
package com.facebook.common.util;

import android.net.Uri;

public class UriUtil {

    public static final String LOCAL_RESOURCE_SCHEME = "res";

    /**
     * A "res:///ID" uri that the image pipeline decodes from the app's resources.
     */
    public static Uri getUriForResourceId(int resourceId) {
        return new Uri.Builder().scheme(LOCAL_RESOURCE_SCHEME).path(String.valueOf(resourceId)).build();
    }
}
