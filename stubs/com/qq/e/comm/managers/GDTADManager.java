// Stand-in for the GDT ad SDK, which no registry here serves: no ad service is reached.
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * Init succeeds for a non-empty app ID only.
     */
    public boolean initWith(Context context, String appId) {
        return !TextUtils.isEmpty(appId);
    }
}
