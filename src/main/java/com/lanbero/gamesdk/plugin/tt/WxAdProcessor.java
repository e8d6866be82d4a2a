/*
 * Routes ad commands to the ad SDK. register sets the SDK up once from the "toutiao" ad info,
 * falling back to config values, and preloads the reward and full-screen video slots; digest then
 * sends each action string to a handler. The two video managers are built in register and follow
 * the container activity through bindActivity and unbindActivity, while banner, interaction and
 * splash helpers are built again on each request with that request's proxy. Every result or error
 * goes back through the ICommandProxy that came with the command, and the video proxies are kept
 * so onActivityDestroyed can report a video closed by leaving it.
 */
package com.lanbero.gamesdk.plugin.tt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Map;

public class WxAdProcessor extends BaseCommandProcessor {
    private static final String TAG = "GameSDK.WxAdProcessor";
    private WxAdBanner mWxAdBanner;
    private FullScreenVideoManager mFSVMgr;
    private RewardVideoManager mRVMgr;
    private ICommandProxy mRvCommandProxy;
    private ICommandProxy mFSVCommandProxy;
    private InteractionAdManager mInteractionAdManager;
    private SplashManager mSplashManager;
    private TTAdManager mTTAdManager;
    /**
     * Set only when an appId was found, so setup runs at most once however often register is
     * called.
     */
    private boolean mIsInited = false;
    /**
     * The config's video wait limit, handed unchanged to both video managers.
     */
    private int maxWaitTime;

    public WxAdProcessor(Context context) {
        super(context);
    }

    @Override
    public void register(GameSDKConfig config) {
        // Each getValue below returns the value stored in the ad info under the given key, or the
        // config default passed with it.
        CommonUtil.AdsInfoMap adsInfoMap = CommonUtil.getAdFromInfo("toutiao", config);
        String appId = adsInfoMap.getValue("appId", config.WxAdAppID);
        Log.d(TAG, "JS get tt appId from adsInfo " + appId);

        // An empty appId skips all setup: mTTAdManager stays null, digest declines every command,
        // and a later register with an appId can still set up.
        if (!mIsInited && !TextUtils.isEmpty(appId)) {
            mIsInited = true;
            maxWaitTime = config.VideoAdMaxWaitTime;
            TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                    .appId(appId)
                    .useTextureView(false) //是否使用TextureView控件播放视频
                    .appName("app") //app名称
                    .titleBarTheme(1) //落地页主题
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                    .debug(false) //是否输出调试日志
                    .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                    .supportMultiProcess(false)//是否支持多进程
                    .build();

            // The SDK must be initialised before getAdManager is asked for the manager that every
            // helper below uses.
            TTAdSdk.init(mContext, ttAdConfig);
            mTTAdManager = TTAdSdk.getAdManager();
            mTTAdManager.requestPermissionIfNecessary(mContext);
            Log.d(TAG, "JS tt sdk version: " + mTTAdManager.getSDKVersion());

            ArrayList<String> rewardVideosSlotIDs = adsInfoMap.getValue("rewardVideosSlotIDs", config.PreloadRVSlotIDs);
            ArrayList<String> fullVideosSlotIDs = adsInfoMap.getValue("fullVideosSlotIDs", config.PreloadFSVSlotIDs);
            // mContainerAct may still be null here if bindActivity has not run yet; bindActivity
            // passes the activity in later through setActivity.
            mRVMgr = new RewardVideoManager(mContext, mTTAdManager, mContainerAct, maxWaitTime);
            mRVMgr.preload(rewardVideosSlotIDs);

            mFSVMgr = new FullScreenVideoManager(mContext, mTTAdManager, mContainerAct, maxWaitTime);
            mFSVMgr.preload(fullVideosSlotIDs);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String className = activity.getLocalClassName();
        // The SDK's video activity closing while its video is still open ends playback. The stored
        // proxy is told -20001 "leave app". Nothing is sent before the first show request stores a
        // proxy, nor after the video has had its reply.
        if (className.endsWith("TTRewardVideoActivity") && mRvCommandProxy != null && mRVMgr.isOpened()) {
            mRVMgr.videoCloseed();
            sendCommand(CommandUtil.buildError("tt-ad-rewardedvideo", -20001, "leave app"), mRvCommandProxy);
        }
        if (className.endsWith("TTFullScreenVideoActivity") && mFSVCommandProxy != null && mFSVMgr.isOpened()) {
            mFSVMgr.videoCloseed();
            sendCommand(CommandUtil.buildError("tt-ad-fullscreenvideo", -20001, "leave app"), mFSVCommandProxy);
        }
    }

    @Override
    public void bindActivity(Activity activity) {
        // Before register the managers are null and only the field is set; they read it when
        // register builds them.
        mContainerAct = activity;
        if (mRVMgr != null) {
            mRVMgr.setActivity(activity);
        }
        if (mFSVMgr != null) {
            mFSVMgr.setActivity(activity);
        }
    }

    @Override
    public void unbindActivity() {
        mContainerAct = null;
        if (mRVMgr != null) {
            mRVMgr.setActivity(null);
        }
        if (mFSVMgr != null) {
            mFSVMgr.setActivity(null);
        }
    }

    @Override
    public boolean digest(Command cmd, ICommandProxy cmdProxy) {
        // Returning false before setup lets the command go to other processors instead of failing
        // here.
        if (mTTAdManager == null) {
            return false;
        }

        switch (cmd.action) {
            case "tt-ad-showbanner":
                return handleShowBanner(cmd.extra, cmdProxy);
            case "tt-ad-hidebanner":
                return handleHideBanner(cmd.extra, cmdProxy);
            case "tt-ad-rewardedvideo":
                return handleShowRewardVideo(cmd.extra, cmdProxy);
            case "tt-ad-fullscreenvideo":
                return handleShowFullScreenVideo(cmd.extra, cmdProxy);
            case "tt-ad-interaction":
                return handleShowInteractionAd(cmd.extra, cmdProxy);
            case "tt-ad-splash":
                return handleShowSplashAd(cmd.extra, cmdProxy);
            default:
                break;
        }

        // Unknown actions are declined so another processor may take them.
        return false;
    }

    @Override
    public boolean digestRespCmd(Command cmd, ICommandProxy cmdProxy) {
        // Response commands are never consumed by this processor.
        return false;
    }

    private boolean handleShowRewardVideo(Map extra, ICommandProxy cmdProxy) {
        // The proxy is stored before the activity check, so even a refused request replaces the
        // one onActivityDestroyed would notify.
        mRvCommandProxy = cmdProxy;
        if (mContainerAct == null) {
            sendCommand(CommandUtil.buildError("tt-ad-rewardedvideo", -20001,
                    "please invoke GameSDK.getInstance().bindActivity first!"), cmdProxy);
            return true;
        }

        try {
            // A null extra or a non-string slotId throws here and is caught below, turning into a
            // -20001 reply carrying the exception text.
            String slotId = (String) extra.get("slotId");
            mRVMgr.showAd(slotId, cmdProxy);
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("tt-ad-rewardedvideo", -20001, e.toString()), cmdProxy);
        }
        return true;
    }

    private boolean handleShowFullScreenVideo(Map extra, ICommandProxy cmdProxy) {
        mFSVCommandProxy = cmdProxy;
        if (mContainerAct == null) {
            sendCommand(CommandUtil.buildError("tt-ad-fullscreenvideo", -20001,
                    "please invoke GameSDK.getInstance().bindActivity first!"), cmdProxy);
            return true;
        }

        try {
            String slotId = (String) extra.get("slotId");
            mFSVMgr.showAd(slotId, cmdProxy);
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("tt-ad-fullscreenvideo", -20001, e.toString()), cmdProxy);
        }
        return true;
    }

    private boolean handleShowBanner(Map extra, ICommandProxy cmdProxy) {
        try {
            String slotId = (String) extra.get("slotId");
            // Unboxing a missing adSize throws a NullPointerException before the old banner is
            // hidden, so a bad request leaves the current banner up and only sends an error.
            int adSize = (int) extra.get("adSize");
            Map style = (Map) extra.get("style");

            // A banner still shown is hidden first, so only the latest is held and a hide reaches it.
            handleHideBanner(extra, cmdProxy);
            mWxAdBanner = new WxAdBanner(cmdProxy);
            mWxAdBanner.showBannerAd(slotId, adSize, style, mTTAdManager, mContainerAct);
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError("tt-ad-showbanner", -20001, e.toString()), cmdProxy);
        }
        return true;
    }

    private boolean handleShowInteractionAd(Map extra, ICommandProxy cmdProxy) {
        try {
            String slotId = (String) extra.get("slotId");
            // The keys are read as "width" and "hight"; a missing key gives 0, and the values are
            // passed to the manager as hight first, then width.
            int width = extra.containsKey("width") ? (Integer) extra.get("width") : 0;
            int hight = extra.containsKey("hight") ? (Integer) extra.get("hight") : 0;

            // A new manager is made per request, so the field only refers to the latest
            // interaction ad.
            mInteractionAdManager = new InteractionAdManager(cmdProxy);
            mInteractionAdManager.showInteractionAd(slotId, mTTAdManager, hight, width, mContainerAct);
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_TT_INTERATION, -20001, e.toString()), cmdProxy);
        }
        return true;
    }

    private boolean handleShowSplashAd(Map extra, ICommandProxy cmdProxy) {
        try {
            String slotId = (String) extra.get("slotId");
            // Like the interaction ad, each splash request builds a fresh manager bound to its own
            // proxy.
            mSplashManager = new SplashManager(cmdProxy);
            mSplashManager.showSplashAd(slotId, mTTAdManager, mContainerAct);
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_TT_SPLASH, -20001, e.toString()), cmdProxy);
        }
        return true;
    }

    /**
     * Its arguments are unused; it returns true even when no banner is shown, so a hide with
     * nothing showing still counts as handled.
     */
    private boolean handleHideBanner(Map extra, ICommandProxy cmdProxy) {
        if (mWxAdBanner != null) {
            mWxAdBanner.hideBannerAd();
            mWxAdBanner = null;
        }
        return true;
    }

    ///////////// util methods /////////////////
    private void sendCommand(Command cmd, ICommandProxy cmdProxy) {
        // All replies, errors included, go only to the proxy passed in, never to a stored one.
        cmdProxy.sendCommand(cmd);
    }
}
