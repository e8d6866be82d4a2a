// Stand-in for the GDT ad SDK, which no registry here serves: no ad service is reached.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADOpenOverlay();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADCloseOverlay();
}
