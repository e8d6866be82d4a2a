// Stand-in for the TT ad SDK, which no registry here serves: no ad service is reached.
// The splash view is one solid colour; its countdown ends five seconds after it shows.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final View mView;

    TTSplashAd(Context context) {
        mView = new View(context);
        mView.setBackgroundColor(Color.MAGENTA);
    }

    public View getSplashView() {
        return mView;
    }

    public int getInteractionType() {
        return 0;
    }

    /**
     * The stand-in's ads download nothing.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mHandler.post(() -> listener.onAdShow(mView, getInteractionType()));
        mHandler.postDelayed(listener::onAdTimeOver, 5000);
    }
}
