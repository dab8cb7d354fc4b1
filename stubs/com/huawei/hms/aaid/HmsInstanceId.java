// Stand-in for HMS Core's com.huawei.hms.aaid.HmsInstanceId (push service not rebuilt): with no push service there
// is no token to get, so asking for one fails with an ApiException.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    /**
     * The HMS status code of a missing push service.
     */
    private static final int SERVICE_MISSING = 907135000;

    private static HmsInstanceId instance;

    public static synchronized HmsInstanceId getInstance(Context context) {
        if (instance == null) {
            instance = new HmsInstanceId();
        }
        return instance;
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(SERVICE_MISSING, "HMS push service is not available");
    }
}
