// Stand-in for the GDT ad SDK, which no registry here serves: no ad service is reached. A load
// answers on the main looper after a short delay.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final UnifiedInterstitialADListener mListener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        mHandler.postDelayed(() -> {
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onNoAD(new AdError(1, "no ad for an empty position ID"));
            } else {
                mListener.onADReceive();
            }
        }, 300);
    }

    public void show() {
        mHandler.post(() -> {
            mListener.onADOpened();
            mListener.onADExposure();
        });
    }
}
