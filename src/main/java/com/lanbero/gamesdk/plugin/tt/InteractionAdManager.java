/*
 * Loads and shows one interaction express ad and reports success or failure to the proxy given at
 * construction. showInteractionAd picks the ad size, adds a FrameLayout the size of the display to
 * the activity's decor view, makes the ad client from the activity and calls loadExpressAd after a
 * 20 ms delay. The load callback keeps the first ad, binds its listeners and renders it.
 * onRenderSuccess then shows the ad in the stored activity and sends success. A load,
 * empty-result, render or start-up failure sends error -20001 with its message. Each call replaces
 * mInteractionAdActive, the activity that the render callback uses.
 */
package com.lanbero.gamesdk.plugin.tt;

import android.app.Activity;
import android.os.Handler;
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
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;

import java.util.List;

public class InteractionAdManager {
    private ICommandProxy proxy;
    private TTAdNative mTTAdNative;
    /**
     * Activity of the latest showInteractionAd call; the rendered ad is shown in it.
     */
    private Activity mInteractionAdActive;
    private TTNativeExpressAd mTTAd;

    public InteractionAdManager(ICommandProxy proxy){
        this.proxy = proxy;
    }

    public void showInteractionAd(String slotId, TTAdManager ttAdManager, final float expressheight, final float expresswidth, final Activity activity) {
        // Pixels per dp, for example densityDpi 480 gives 3.0; it is used only in the log.
        float screenMetrics = activity.getResources().getDisplayMetrics().densityDpi / 160.0f;
        Log.d("TT_AD_SDK", "show BannerAd: " + slotId +", width:"+expresswidth+", metrics="+screenMetrics);
        FrameLayout expressContainer = new FrameLayout(activity);
        mInteractionAdActive = activity;
        WindowManager windowManager = activity.getWindowManager();
        // Sized to the display's full width and height in pixels.
        FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
        //可以用来测试广告的宽高代码
        float expressWidth = 300;
        // Both sizes must be non-zero to replace the 300x200 default; width 320 with height 0
        // keeps 300x200.
        float expressHeight = 200;
        // The ad slot takes the size in dp, as given.
        if (expressheight!=0 && expresswidth !=0){
            expressWidth = expresswidth;
            expressHeight = expressheight;
        }
        ViewGroup.MarginLayoutParams margin = null;
        // FrameLayout.LayoutParams extends MarginLayoutParams, so this branch is the one taken.
        if (rllp instanceof ViewGroup.MarginLayoutParams) {
            margin = (ViewGroup.MarginLayoutParams) rllp;
        } else {
            margin = new ViewGroup.MarginLayoutParams(rllp);
        }
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        // Adds the container as a child of the window's decor view.
        viewGroup.addView(expressContainer, margin);

        //step2:创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        mTTAdNative  = ttAdManager.createAdNative(activity);

        final float iAdWidth = expressWidth;
        final float iAdHeight = expressHeight;

        // The load starts 20 ms later on the calling thread's looper; an exception thrown while
        // starting it is sent as an error and does not propagate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("TT_AD_SDK", "start loadBannerAd: " + slotId);
                    loadExpressAd(slotId, iAdWidth, iAdHeight);
                } catch(Exception e) {
                    e.printStackTrace();
                    sendCommand(Consts.REQ_ACTION_SHOW_TT_INTERATION, e.toString());
                }
            }
        },20);
    }

    private void loadExpressAd(String mCodeId, float expressViewWidth, float expressViewHeight) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求1条广告
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)//这个参数设置即可，不影响模板广告的size
                .build();
        //step5:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("",message+":"+code);
                // A load failure is reported with the SDK's message.
                sendCommand(Consts.REQ_ACTION_SHOW_TT_INTERATION, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is reported as an error.
                if (ads == null || ads.size() == 0) {
                    sendCommand(Consts.REQ_ACTION_SHOW_TT_INTERATION, "TTInteractionAd ad is null");
                    return;
                }
                // mTTAd holds the latest ad; onRenderSuccess shows the ad that was rendered.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });


    }


    /**
     * Attaches the callbacks that finish the request: a render failure sends an error, and a
     * render success shows the ad and sends success. Dismiss, click and show are only logged.
     */
    private void bindAdListener(final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                Log.d("bindAdListener","广告关闭");
            }

            @Override
            public void onAdClicked(View view, int type) {
                Log.d("bindAdListener","广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d("bindAdListener","广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                sendCommand(Consts.REQ_ACTION_SHOW_TT_INTERATION, msg);
                Log.d("bindAdListener","onRenderFail msg:"+msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                ad.showInteractionExpressAd(mInteractionAdActive);
                // Success is sent once the ad is asked to show, not when it is dismissed.
                sendCommand(Consts.REQ_ACTION_SHOW_TT_INTERATION,null);
            }
        });
        // Only download-type ads get the download listener, and its callbacks only log.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.d("setDownloadListener","点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d("setDownloadListener","下载中，点击暂停");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d("setDownloadListener","下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d("setDownloadListener","下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d("setDownloadListener","安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d("setDownloadListener","点击安装");
            }
        });
    }

    /**
     * Builds a success command when error is null, otherwise error code -20001 with the message,
     * and sends it to the proxy given at construction.
     */
    private void sendCommand(String action, String error) {
        Command cmd = CommandUtil.buildSuccess(action);
        if (error != null) {
            cmd = CommandUtil.buildError(action, -20001, error);
        }
        proxy.sendCommand(cmd);
    }

}
