/*
 * Routes ad commands from the host to per-format managers, and replies with an error when a
 * request cannot start. register initialises the ad SDK and builds the single reward-video
 * manager. Banner and interaction managers are built for each show request, using the activity
 * bound at that moment. Every show handler first needs a bound activity and a successful init,
 * which isAdInited retries on demand, and it answers through the proxy of the request.
 */
package com.lanbero.gamesdk.plugin.gdt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.qq.e.comm.managers.GDTADManager;

import java.util.ArrayList;
import java.util.Map;

public class GDTAdProcessor extends BaseCommandProcessor {

    private static final String TAG = "GDT ad";
    /**
     * Result of the last init attempt; isAdInited retries while it is false.
     */
    private boolean mGdtInitSuccessed;
    private String mAppId;
    private boolean mIsInited;
    /**
     * Milliseconds the video manager waits for a show that has to load before it replies with a
     * timeout.
     */
    private int maxWaitTime;
    /**
     * Built in register and reused for every reward-video request.
     */
    private GDTVideoManager mVideoManager;
    /**
     * The banner currently on screen, or null; each show replaces it and each hide clears it.
     */
    private GDTBannerManager mBannerManager;
    private GDTInteractionManager mInteractionManager;

    public GDTAdProcessor(Context context) {
        super(context);
    }

    /**
     * Takes appId from the "gdt" ad info, falling back to config.GDTAppID, then initialises the
     * SDK. mIsInited is set whatever init returns. The video manager is created whatever init
     * returns, so a later retry can use it, and preloads only when init succeeds. It gets whatever
     * mContainerAct holds at this moment.
     */
    @Override
    public void register(GameSDKConfig config) {
        CommonUtil.AdsInfoMap adsInfoMap = CommonUtil.getAdFromInfo("gdt", config);
        String appId = adsInfoMap.getValue("appId", config.GDTAppID);
        Log.d(TAG, "JS get gdt appId from adsInfo " + appId);
        mIsInited = true;
        mAppId = appId;
        maxWaitTime = config.VideoAdMaxWaitTime;
        mGdtInitSuccessed = GDTADManager.getInstance().initWith(mContext, mAppId);
        mVideoManager = new GDTVideoManager(mAppId, maxWaitTime, mContainerAct, mContext,mProxy);
        if (mGdtInitSuccessed) {
            ArrayList<String> preloadIdList = adsInfoMap.getValue("rewardVideosSlotIDs", config.PreloadRVSlotIDs);
            mVideoManager.preload(preloadIdList);
        }
    }

    /**
     * Banner and interaction requests read this field at request time, while the video manager
     * keeps the activity it was given in register.
     */
    @Override
    public void bindActivity(Activity activity) {
        mContainerAct = activity;
    }

    @Override
    public void unbindActivity() {
        mContainerAct = null;
    }

    /**
     * Returns false for any action other than the four below, so the command is not handled here.
     * Each known action returns true even when it fails, because the failure is sent back through
     * the proxy.
     */
    @Override
    public boolean digest(Command cmd, ICommandProxy proxy) {
        Log.d(TAG, "JS digest Command " + cmd.action);
        switch (cmd.action) {
            case Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO:
                return handleShowRewardVideo(cmd.extra, proxy);
            case Consts.REQ_ACTION_SHOW_GDT_BANNER:
                return handleShowBanner(cmd.extra, proxy);
            case Consts.REQ_ACTION_HIDE_GDT_BANNER:
                return handleHideBanner(cmd.extra, proxy);
            case Consts.REQ_ACTION_SHOW_GDT_INTERACTION:
                return handleShowInteractionAd(cmd.extra, proxy);
        }
        return false;
    }

    private boolean handleShowRewardVideo(Map param, ICommandProxy proxy) {
        // Stored before any check, so even a refused request becomes the proxy that
        // onActivityDestroyed would notify.
        mRvCommandProxy = proxy;
        if (mContainerAct == null) {
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, -20001, "please invoke GameSDK.getInstance().bindActivity first!"), proxy);
            return true;
        }
        if (!isAdInited()) {
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, -20001, "GDT innit error"), proxy);
            return true;
        }
        try {
            String slotId = (String) param.get("slotId");
            Log.d(TAG, "handleShowRewardVideo" + slotId);
            // The reply, success or failure, comes later from the video manager through this
            // proxy.
            mVideoManager.show(slotId, proxy);
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, -20001, e.toString()), proxy);
        }
        return true;
    }

    private boolean handleShowBanner(Map param, ICommandProxy proxy) {
        if (mContainerAct == null) {
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_BANNER, -20001, "please invoke GameSDK.getInstance().bindActivity first!"), proxy);
            return true;
        }
        if (!isAdInited()) {
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_BANNER, -20001, "GDT innit error"), proxy);
            return true;
        }
        try {
            String slotId = (String) param.get("slotId");
            // A missing adSize, or one that is not an Integer, throws here, and the catch turns
            // that into an error reply.
            int adSize = (Integer) param.get("adSize");
            Map style = (Map) param.get("style");
            // A banner still shown is hidden first, so only the latest is kept and a hide reaches it.
            handleHideBanner(param, proxy);
            // The hide above also sends a hide reply through this proxy, so showing over a visible
            // banner yields a hide reply before the show reply.
            mBannerManager = new GDTBannerManager(mAppId, proxy);
            mBannerManager.showBannerAd(slotId, adSize, style, mContainerAct);
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_BANNER, -20001, e.toString()), proxy);
        }
        return true;
    }

    private boolean handleHideBanner(Map param, ICommandProxy proxy) {
        if (mBannerManager != null) {
            // hideBannerAd sends its own reply; when no banner is held, nothing is sent and the
            // request still counts as handled.
            mBannerManager.hideBannerAd();
            mBannerManager = null;
        }
        return true;
    }

    private boolean handleShowInteractionAd(Map param, ICommandProxy proxy) {
        if (mContainerAct == null) {
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_INTERACTION, -20001, "please invoke GameSDK.getInstance().bindActivity first!"), proxy);
            return true;
        }
        if (!isAdInited()) {
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_INTERACTION, -20001, "GDT innit error"), proxy);
            return true;
        }
        try {
            String slotId = (String) param.get("slotId");
            // A new manager is built for each request; an earlier one keeps its own proxy and
            // still replies when its load ends.
            mInteractionManager = new GDTInteractionManager(mContainerAct, mAppId, slotId, proxy);
            mInteractionManager.show();
        } catch (Exception e) {
            e.printStackTrace();
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_INTERACTION, -20001, e.toString()), proxy);
        }
        return true;
    }

    /**
     * Returns false for every response command.
     */
    @Override
    public boolean digestRespCmd(Command cmd, ICommandProxy proxy) {
        return false;
    }

    private void sendCommand(Command cmd, ICommandProxy proxy) {
        proxy.sendCommand(cmd);
    }

    /**
     * Retries SDK init with the appId from register while the last attempt has failed, so a failed
     * start can recover on a later request. After one success it no longer calls the SDK.
     */
    private boolean isAdInited() {
        if (!mGdtInitSuccessed) {
            mGdtInitSuccessed = GDTADManager.getInstance().initWith(mContext, mAppId);
        }
        return mGdtInitSuccessed;
    }

    private ICommandProxy mRvCommandProxy;

    @Override
    public void onActivityDestroyed(Activity activity) {
        String localClassName = activity.getLocalClassName();
        Log.d("GDT", "GDT onActivityDestroyed " + localClassName);
        // Only the destruction of an activity whose class name ends in PortraitADActivity, while a
        // reward video awaits its reply, counts as leaving it. The last reward-video proxy then gets
        // one "app leave" error.
        if (localClassName.endsWith("PortraitADActivity")) {
            // isShowPending turns false once the video manager has replied, so a video that
            // already closed or failed gets no second reply here.
            if (mRvCommandProxy != null && mVideoManager.isShowPending()) {
                sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, -20001, "app leave"), mRvCommandProxy);
                mRvCommandProxy = null;
            }
        }
    }
}
