// Stand-in for the TT ad SDK, which no registry here serves: no ad service is reached.
// A shown video plays through in a second.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener mListener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The stand-in's ads download nothing.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showFullScreenVideoAd(Activity activity) {
        mHandler.post(() -> mListener.onAdShow());
        mHandler.postDelayed(() -> {
            mListener.onVideoComplete();
            mListener.onAdClose();
        }, 1000);
    }
}
