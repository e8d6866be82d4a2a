/*
 * Shows a full-screen splash ad over an activity. showSplashAd adds an empty FrameLayout sized to
 * the display to the window's decor view. It then requests a splash ad with a 3000 ms load limit
 * and puts the returned splash view inside that container. Load errors, load timeouts, skips and
 * the end of the ad's countdown all call clearSplashContainer. That method empties the container
 * but leaves it attached to the decor view. Each call to showSplashAd creates a new loader and a
 * new container, and later callbacks act on the newest container.
 */
package com.lanbero.gamesdk.plugin.tt;

import android.app.Activity;
import android.support.annotation.MainThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lanbero.gamesdk.common.ICommandProxy;

public class SplashManager{
    private TTAdNative mTTAdNative;
    private FrameLayout mSplashContainer;
    //开屏广告加载超时时间
    private static final int AD_TIME_OUT = 3000;
    private ICommandProxy proxy;
    private Activity mSplashAdActive;
    public SplashManager(ICommandProxy proxy){
        this.proxy = proxy;
    }
    public void showSplashAd(String splashId, TTAdManager adManager, Activity activity){
        // Built on the activity rather than the application context.
        mTTAdNative = adManager.createAdNative(activity);
        mSplashContainer = new FrameLayout(activity);

        //获取屏幕宽高 并设置布局参数
        WindowManager wm = activity.getWindowManager();
        // The display's pixel size becomes the container size, so the ad area covers the whole
        // screen from the top-left corner.
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels; // 屏幕宽（像素）
        int height = outMetrics.heightPixels; // 屏幕高（像素）
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }

        //添加adView到Activity中
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Adding to the decor view puts the container above the activity's own content view.
        decorView.addView(mSplashContainer, marginLayoutParams);

        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(splashId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        //请求广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d("TT_AD_SDK", message);

                // Only the container's children are removed; the empty container stays in the
                // decor view.
                clearSplashContainer();
            }

            @MainThread
            @Override
            public void onTimeout() {
                clearSplashContainer();
            }


            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("TT_AD_SDK", "开屏广告请求成功");
                // A null ad returns at once, leaving the container empty and attached.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                if (view != null) {
                    // Removing first keeps a single splash view in the container.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到容器中
                    mSplashContainer.addView(view);
                } else {
                    // With no splash view there is nothing to show, so the container is emptied.
                    clearSplashContainer();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("TT_AD_SDK", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("TT_AD_SDK", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("TT_AD_SDK", "onAdSkip");
                        // A skip and the end of the countdown both remove the splash view,
                        // uncovering the activity beneath.
                        clearSplashContainer();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("TT_AD_SDK", "onAdTimeOver");
                        clearSplashContainer();
                    }
                });
                //下载类广告
                if(ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;
                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d("TT_AD_SDK", "onDownloadPaused:"+"下载暂停...");

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d("TT_AD_SDK", "onDownloadFailed:"+"下载失败...");

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.d("TT_AD_SDK", "onDownloadFinished:"+"下载完成...");

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.d("TT_AD_SDK", "onInstalled");
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }
    /**
     * mSplashContainer is only created by showSplashAd, so this must not run before that call.
     */
    private void clearSplashContainer() {
        mSplashContainer.removeAllViews();
    }
}
