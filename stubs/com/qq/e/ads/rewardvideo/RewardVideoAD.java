// Stand-in for the GDT ad SDK, which no registry here serves: no ad service is reached. A load
// answers on the main looper after a short delay; a shown video plays through in a second.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private boolean mShown;
    private long mExpireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        mHandler.postDelayed(() -> {
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onError(new AdError(1, "no ad for an empty position ID"));
                return;
            }
            mExpireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            mListener.onADLoad();
            mListener.onVideoCached();
        }, 300);
    }

    public void showAD() {
        mShown = true;
        mHandler.post(() -> {
            mListener.onADShow();
            mListener.onADExpose();
            mListener.onReward();
        });
        mHandler.postDelayed(() -> {
            mListener.onVideoComplete();
            mListener.onADClose();
        }, 1000);
    }

    public boolean hasShown() {
        return mShown;
    }

    /**
     * On the SystemClock.elapsedRealtime clock.
     */
    public long getExpireTimestamp() {
        return mExpireTimestamp;
    }
}
