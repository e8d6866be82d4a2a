/*
 * Places an express banner ad at a rectangle given by the caller. showBannerAd scales the
 * rectangle to pixels and adds a container with those margins to the decor view. 20 ms later
 * loadBannerAd requests one banner at one of nine fixed sizes and renders it, and a successful
 * render puts the banner view in the container. Outcomes reach the proxy as tt-ad-showbanner or
 * tt-ad-hidebanner, either as success or as error -20001 with a message. Load and render failures
 * hide the banner before they report. Both mBannerContainer and mBannerActive refer to the latest
 * showBannerAd call.
 */
package com.lanbero.gamesdk.plugin.tt;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;

import java.util.List;
import java.util.Map;

public class WxAdBanner {
    private Activity mBannerActive;
    private TTAdNative mTTAdNative;
    private FrameLayout mBannerContainer;
    private ICommandProxy proxy;
    private static final String TAG = "GameSDK.WxAdBanner";
    public WxAdBanner(ICommandProxy proxy){
        this.proxy = proxy;
    }

    public void showBannerAd(String bannerId, int adSize, Map<String, Number> rect ,TTAdManager adManager, Activity activity){
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // densityDpi/160 turns the rect units into pixels, e.g. densityDpi 480 gives 3.0.
        double ratio = metrics.densityDpi / 160.0F;
        // rect must hold left, top, width and height. The cast truncates, e.g. left 33 at ratio
        // 1.5 gives 49.5 and becomes 49 px.
        int allLeft = (int)(rect.get("left").intValue() * ratio);
        int allTop = (int)(rect.get("top").intValue() * ratio);
        int width = (int)(rect.get("width").intValue() * ratio);
        int height = (int)(rect.get("height").intValue() * ratio);

        Log.d(TAG, "show BannerAd: " + bannerId + ", width:" + width + ", metrics=" + ratio);
        mBannerContainer = new FrameLayout(activity);
        mBannerActive = activity;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        // The margins position the container inside the decor view at the scaled left and top.
        marginLayoutParams.leftMargin = allLeft;
        marginLayoutParams.topMargin = allTop;
        //添加adView到Activity中
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(mBannerContainer, marginLayoutParams);
        //创建TTAdNative
        mTTAdNative = adManager.createAdNative(activity);
        //稍微延迟后再加载广告
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "start loadBannerAd: " + bannerId);
                    loadBannerAd(bannerId, adSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendCommand("tt-ad-showbanner", e.toString());
                }
            }
        }, 20);

    }
    /**
     * Reports hidebanner success on both paths, including when the container or activity was never
     * set and the removal throws.
     */
    public void hideBannerAd() {
        try {
            Log.d(TAG, "hide BannerAd=");
            mBannerContainer.removeAllViews();
            ViewGroup decorView = (ViewGroup) mBannerActive.getWindow().getDecorView();
            decorView.removeView(mBannerContainer);
            sendCommand("tt-ad-hidebanner", null);
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand("tt-ad-hidebanner", null);
        }
    }
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(TAG, "showing BannerAd success");
                // A shown banner is what reports showbanner success.
                sendCommand("tt-ad-showbanner", null);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:" + msg);
                // As with a load error, the banner is hidden before the showbanner error.
                hideBannerAd();
                sendCommand("tt-ad-showbanner", msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A rendered view replaces anything already in the container.
                mBannerContainer.removeAllViews();
                //把广告view添加到容器中
                mBannerContainer.addView(view);
            }
        });
        // Picking a dislike reason hides the banner, which also sends the hidebanner report.
        ad.setDislikeCallback(mBannerActive, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                hideBannerAd();
            }
            @Override
            public void onCancel() {

            }
        });
    }
    public void loadBannerAd(String bannerId, int adSize) {
        int[] sizeArray;
        // Out-of-range sizes fall back to the first entry: adSize 3 gives 600x260, while -1 or 9
        // gives 600x90.
        if (adSize < sizes.length && adSize >= 0) {
            sizeArray = sizes[adSize];
        } else {
            sizeArray = sizes[0];
        }
        Log.d(TAG, "load BannerAd: " + bannerId + "; size=" + sizeArray[0]+","+sizeArray[1]);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(sizeArray[0], sizeArray[1])
                .setImageAcceptedSize(sizeArray[0], sizeArray[1])
                .build();
        //请求广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "load BannerAd err: " + message);
                hideBannerAd();
                sendCommand("tt-ad-showbanner", message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result reports an error but does not hide, so the empty container stays
                // attached.
                if (ads == null || ads.size() == 0) {
                    sendCommand("tt-ad-showbanner", "TTBannerAd ad is null");
                    return;
                }
                // Only one ad is asked for and only the first is used; the banner appears once
                // render succeeds.
                TTNativeExpressAd ad = ads.get(0);
                bindAdListener(ad);
                //开始渲染banner
                ad.render();
                Log.d(TAG, "load BannerAd finish");
            }
        });
    }


    /**
     * Width and height pairs, chosen by adSize in loadBannerAd.
     */
    private static final int[][] sizes = new int[][]{
            {600, 90},
            {600, 100},
            {600, 150},
            {600, 260},
            {600, 286},
            {600, 300},
            {600, 388},
            {600, 400},
            {600, 500},
    };

    /**
     * A null err means success; any other value becomes error -20001 carrying err as its message.
     */
    private void sendCommand(String action, String err){
        Command msg = CommandUtil.buildSuccess(action);
        if(err != null) {
            msg = CommandUtil.buildError(action, -20001, err);
        }
        proxy.sendCommand(msg);
    }
}
