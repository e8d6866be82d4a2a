// Stand-in for the TT ad SDK, which no registry here serves: no ad service is reached.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sAdManager;

    public static void init(Context context, TTAdConfig config) {
        sAdManager = new TTAdManager();
    }

    /**
     * Null until init.
     */
    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
