/*
 * Shows one banner ad over an activity's window at a position and size given in dp, and removes it
 * on request. The processor builds one manager per show. showBannerAd converts the style to
 * pixels, adds the banner view and starts its load. The listener then replies with success on
 * receipt, or with an error when there is no ad. hideBannerAd tears the view down and replies with
 * success on both of its paths.
 */
package com.lanbero.gamesdk.plugin.gdt;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GDTBannerManager {

    private static final String TAG = "GDT Banner";
    private String mAppID;
    private ViewGroup mDecorView;
    private UnifiedBannerView bannerWorker;
    private ICommandProxy proxy;

    /**
     * Builds a success command for the action, replaces it with an error carrying code -20001 when
     * errorMsg is not null, and sends it on the proxy given at construction.
     */
    private void sendCommand(String action, String errorMsg) {
        Command command = CommandUtil.buildSuccess(action);
        if (errorMsg != null) {
            command = CommandUtil.buildError(action, -20001, errorMsg);
        }
        proxy.sendCommand(command);
    }

    public GDTBannerManager(String appId, ICommandProxy proxy) {
        mAppID = appId;
        this.proxy = proxy;
    }

    public void showBannerAd(String slotId, int adSize, Map<String, Number> style, Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // densityDpi divided by 160 gives pixels per dp; at 480 dpi the factor is 3.0.
        double density = dm.densityDpi / 160f;

        // intValue truncates each style value to whole dp before scaling, so 10.7 dp becomes 10
        // dp, which is 30 px at a factor of 3.
        int left = (int) (style.get("left").intValue() * density);
        int top = (int) (style.get("top").intValue() * density);
        int width = (int) (style.get("width").intValue() * density);
        int height = (int) (style.get("height").intValue() * density);
        // The height that keeps a 6.4:1 ratio for this width; a width of 960 px gives 150 px.
        int gdtHeight = (int) (width / 6.4);

        // 广告高度超过按宽度算出的高度时，保持底边不变并缩小高度
        if (top > 0) {
            // Example: top 1500 px, height 300 px and gdtHeight 150 px give top 1650 and height
            // 150, so the bottom stays at 1800. With top 0 or less, the requested height is kept.
            if (height > gdtHeight) {
                top = top + height - gdtHeight;
                height = gdtHeight;
            }
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

        ViewGroup.MarginLayoutParams bannerContainerParams;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            bannerContainerParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            bannerContainerParams = new ViewGroup.MarginLayoutParams((ViewGroup.LayoutParams) layoutParams);
        }
        bannerContainerParams.leftMargin = left;
        bannerContainerParams.topMargin = top;
        // The banner is added to the decor view with the margins as its offset; hideBannerAd and
        // onNoAD remove it from this same view.
        mDecorView = (ViewGroup) activity.getWindow().getDecorView();
        bannerWorker = new UnifiedBannerView(activity, mAppID, slotId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError e) {
                // 轮播广告展示失败回调
                Log.d(TAG, "xiaomi load BannerAd err: " + e.getErrorCode() + " : " + e.toString());
                bannerWorker.removeAllViews();
                mDecorView.removeView(bannerWorker);
                bannerWorker.destroy();
                sendCommand(Consts.REQ_ACTION_SHOW_GDT_BANNER, e.toString());
            }

            @Override
            public void onADReceive() {
                sendCommand(Consts.REQ_ACTION_SHOW_GDT_BANNER, null);
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        mDecorView.addView(bannerWorker, bannerContainerParams);
        bannerWorker.setRefresh(0);
        // Results arrive through the listener above; this method sends no reply of its own.
        bannerWorker.loadAD();
    }

    public void hideBannerAd() {
        try {
            Log.d(TAG, "hide BannerAd");
            bannerWorker.removeAllViews();
            mDecorView.removeView(bannerWorker);
            bannerWorker.destroy();
            sendCommand(Consts.REQ_ACTION_HIDE_GDT_BANNER, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Hiding replies with success even when the teardown throws.
            sendCommand(Consts.REQ_ACTION_HIDE_GDT_BANNER, null);
        }
    }

}
