// Stand-in for the TT ad SDK, which no registry here serves: no ad service is reached.
// The ad view is one solid colour; it shows once it is on a window, and a tap on it is a dislike.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdSlot mSlot;
    private final View mView;
    private ExpressAdInteractionListener mListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;

    TTNativeExpressAd(Context context, AdSlot slot) {
        mSlot = slot;
        mView = new View(context);
        mView.setBackgroundColor(Color.rgb(255, 140, 0));
        mView.setOnClickListener(v -> {
            if (mDislikeCallback != null) {
                mHandler.post(() -> mDislikeCallback.onSelected(0, "not interested"));
            }
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                showAd();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislikeCallback = callback;
    }

    /**
     * The stand-in's ads download nothing.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * A fixed 0 in this stub, whereas the real SDK reports the interaction type of the loaded ad.
     */
    public int getInteractionType() {
        return 0;
    }

    public void render() {
        // This stub always reports success with the slot's size, whereas the real SDK can report
        // onRenderFail.
        mHandler.post(() -> mListener.onRenderSuccess(mView, mSlot.mExpressWidth, mSlot.mExpressHeight));
    }

    public void showInteractionExpressAd(Activity activity) {
        showAd();
    }

    private void showAd() {
        mHandler.post(() -> mListener.onAdShow(mView, getInteractionType()));
    }
}
