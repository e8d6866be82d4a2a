// Stand-in for the TT ad SDK, which no registry here serves: no ad service is reached.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
