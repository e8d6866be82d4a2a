// Stand-in for the GDT ad SDK, which no registry here serves: no ad service is reached. A load
// answers on the main looper after a short delay; the banner shown is one solid colour.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final UnifiedBannerADListener mListener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mPosId = posId;
        mListener = listener;
    }

    /**
     * The stand-in never refreshes its banner.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        mHandler.postDelayed(() -> {
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onNoAD(new AdError(1, "no ad for an empty position ID"));
                return;
            }
            View ad = new View(getContext());
            ad.setBackgroundColor(Color.BLUE);
            addView(ad);
            mListener.onADReceive();
        }, 300);
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
