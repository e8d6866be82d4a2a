// Stand-in for the TT ad SDK, which no registry here serves: no ad service is reached.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    /**
     * The stand-in needs no permission.
     */
    public void requestPermissionIfNecessary(Context context) {
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
