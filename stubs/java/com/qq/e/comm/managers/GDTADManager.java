// Stand-in for the GDT (Tencent Youlianghui) ad SDK's GDTADManager: initWith records the app id;
// ads loaded before a successful initWith fail.
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class GDTADManager {
    /** Error code for a load made before initWith succeeded. */
    public static final int ERROR_NOT_INITIALIZED = 2003;
    /** Error code for a missing position id or container. */
    public static final int ERROR_BAD_PARAMS = 4001;

    private static final GDTADManager INSTANCE = new GDTADManager();
    private volatile String appId;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    public boolean isInitialized() {
        return appId != null;
    }

    /** The error a request with this position id gets, or null when it can load. */
    public AdError checkRequest(String posId) {
        if (!isInitialized()) {
            return new AdError(ERROR_NOT_INITIALIZED, "GDTADManager is not initialized");
        }
        if (TextUtils.isEmpty(posId)) {
            return new AdError(ERROR_BAD_PARAMS, "position id is empty");
        }
        return null;
    }
}
