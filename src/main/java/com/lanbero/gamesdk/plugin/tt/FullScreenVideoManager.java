/*
 * Plays full screen video ads for one caller at a time and reports the outcome as commands. showAd
 * either shows an ad already stored for the slot ID in mAdCaches, or loads one and arms a timeout;
 * the load callback then shows the ad while the show is still open. The show's state (mOpened,
 * mHasVideoCached, mPlayFinished, mProxy) is shared by every callback. onDestroy resets it after
 * each command sent with destroy: a load or play error, the timeout, or the close result with
 * isPlayFinish. Closing a video removes its stored ad and loads a replacement cache-only, and
 * preload fills the store ahead of time.
 */
package com.lanbero.gamesdk.plugin.tt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FullScreenVideoManager {
    private static final String TAG = "FullScreenVideoManager";
    private Context mContext;
    private TTAdNative mTTAdNative;
    private Activity mActivity;
    private ICommandProxy mProxy;
    private Handler mHandler;
    private Runnable mTimeoutRunnable;
    /**
     * Loaded ads keyed by slot ID, at most one per slot; a newer load replaces the older entry.
     */
    private Map<String, TTFullScreenVideoAd> mAdCaches = new HashMap<>();
    /**
     * True from an accepted showAd until a command is sent with destroy, or until videoCloseed;
     * while it is set, further showAd calls get an error.
     */
    private boolean mOpened;
    /**
     * Set once the video is downloaded or on screen; the timeout reports only while this is still
     * false.
     */
    private boolean mHasVideoCached;
    /**
     * Delay in milliseconds before the timeout checks a show that had to load first.
     */
    private Number maxWaitTime;
    /**
     * Set when the video plays to its end; it is sent as isPlayFinish in the close result.
     */
    private boolean mPlayFinished;

    public FullScreenVideoManager(Context context, TTAdManager ttAdManager, final Activity activity, Number maxWaitTime) {
        mContext = context;
        //Step2:创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        mTTAdNative = ttAdManager.createAdNative(mContext.getApplicationContext());
        mActivity = activity;
        // Posts to the looper of the thread that builds the manager, so the timeout and preload
        // run there.
        mHandler = new Handler();

        // Fires maxWaitTime after a show's load starts. With 3000, if onFullScreenVideoCached
        // arrived at 2000 ms the flag is true and nothing happens; otherwise error -20001
        // "timeout" ends the show and the activity is brought back.
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, " cached=" + mHasVideoCached);
                if (!mHasVideoCached) {
                    Command errCmd = CommandUtil.buildError( Consts.REQ_ACTION_SHOW_TT_FULLSCREEN_VIDEO, -20001, "timeout");
                    sendCommand(errCmd);
                    backToActivity();
                }
            }
        };
        this.maxWaitTime = maxWaitTime;
        Log.d("tt","JS fullscreen video maxWaitTime:"+maxWaitTime);
    }

    /**
     * Ends the current show: clears its flags, drops the proxy so later callbacks send nothing,
     * and cancels any pending timeout.
     */
    private void onDestroy() {
        mOpened = false;
        mHasVideoCached = false;
        mPlayFinished = false;
        mProxy = null;
        clearTimeout();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void showAd(final String slotID, ICommandProxy proxy) {
        // An "already opened" error goes to the newest caller alone; the open show keeps its state.
        if (mOpened) {
            proxy.sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_TT_FULLSCREEN_VIDEO, -20001, "already opened"));
            return;
        }
        // The proxy is kept until the show ends, so this show's callbacks report to it.
        mProxy = proxy;
        mOpened = true;
        // A stored ad is shown at once, and no timeout is armed for it.
        if (tryShowFromCache(slotID)) {
            return;
        }
        load(slotID, false);

        // Only the load path is timed.
        monitorTimeout();
    }

    private boolean tryShowFromCache(String slotID) {
        TTFullScreenVideoAd currAd = mAdCaches.get(slotID);
        if (currAd != null) {
            show(slotID, currAd);
            return true;
        }
        return false;
    }

    /**
     * With onlyCache true (preload, refill after close), errors are not reported and the loaded ad
     * is stored without being shown. Only a load for a show resets or sets the show's flags.
     */
    private void load(String slotID, final boolean onlyCache) {
        if (!onlyCache) {
            mPlayFinished = false;
            mHasVideoCached = false;
        }
        // The requested image size is the whole window in pixels.
        DisplayMetrics windowMetrics = SystemUtils.getWindowMetrics(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(windowMetrics.widthPixels, windowMetrics.heightPixels)
                .setUserID("")
                .setOrientation(TTAdConstant.VERTICAL)
                .build();


        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError=" + message);
                // A preload failure stays silent; a show's failure is reported and ends the show.
                if (!onlyCache) {
                    Command errCmd = CommandUtil.buildError(Consts.REQ_ACTION_SHOW_TT_FULLSCREEN_VIDEO, -20001, message);
                    sendCommand(errCmd);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d(TAG, "fullscreenvideo video cached");
                // The ad is stored even when it is shown right away. onAdClose removes it so a
                // played ad is never shown twice. An ad that loads after its show ended, as by a
                // timeout, is only kept.
                mAdCaches.put(slotID, ad);
                if (!onlyCache && mOpened) {
                    show(slotID, ad);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                // Marks the show's video as downloaded, which keeps the timeout from reporting.
                if (!onlyCache) {
                    mHasVideoCached = true;
                }
            }

        });
    }

    private void show(final String slotID, TTFullScreenVideoAd ttFullScreenVideoAd) {
        // With no activity the ad cannot be shown, and the error ends the show.
        if (mActivity == null) {
            sendCommand(CommandUtil.buildError(Consts.REQ_ACTION_SHOW_TT_FULLSCREEN_VIDEO, -20001, "play error"));
            return;
        }
        //step6:在获取到广告后展示
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d(TAG, "fullscreenvideo show");
                // Also set here for a stored ad, whose show has no timeout.
                mHasVideoCached = true;
                Command cmd = CommandUtil.buildSuccess(Consts.REQ_ACTION_DID_TT_VISIBLE);
                // Sent without destroy, so the show stays open and the proxy is kept for the close
                // result.
                sendCommand(cmd, false);
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(TAG, "fullscreenvideo bar click");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "fullscreenvideo close");
                Map<String, Object> respMap = new HashMap<>();
                // False when the user left before onVideoComplete.
                respMap.put("isPlayFinish", mPlayFinished);
                Command cmd = CommandUtil.build(Consts.REQ_ACTION_SHOW_TT_FULLSCREEN_VIDEO, respMap);
                sendCommand(cmd);
                // The close result above already ended the show, so mOpened is false and the
                // reload below is only stored, never shown.
                mAdCaches.remove(slotID);
                load(slotID, true);
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "fullscreenvideo complete");
                mPlayFinished = true;
            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "fullscreenvideo complete");
            }
        });
        ttFullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(TAG, "下载暂停，点击下载区域继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(TAG, "下载失败，点击下载区域重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(TAG, "下载失败，点击下载区域重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(TAG, "安装完成，点击下载区域打开");
            }

        });
        // Shown in the activity set last by the constructor or setActivity.
        ttFullScreenVideoAd.showFullScreenVideoAd(mActivity);
    }

    private void monitorTimeout() {
        // Cancelling first keeps at most one timeout pending.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, maxWaitTime.longValue());
    }

    private void clearTimeout() {
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    private void backToActivity() {
        // Starts the activity's own class to return to it.
        Intent backIntent = new Intent(mActivity, mActivity.getClass());
        mActivity.startActivity(backIntent);
    }

    private void sendCommand(Command cmd, boolean destroyAfter) {
        // With no proxy, as after a show has ended, the command is dropped.
        if (mProxy != null) {
            mProxy.sendCommand(cmd);
        }
        if (destroyAfter) {
            onDestroy();
        }
    }

    private void sendCommand(Command cmd) {
        sendCommand(cmd, true);
    }

    public void preload(final ArrayList<String> slotIDs) {
        if (slotIDs != null && slotIDs.size() > 0) {
            // Loads each slot cache-only after 5000 ms; a null or empty list does nothing. These
            // loads leave the show's flags untouched.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (String slotID : slotIDs) {
                        load(slotID, true);
                    }
                }
            }, 5000);
        }
    }

    public void videoCloseed(){
        // Clears only the open flag, so a new showAd is accepted; the proxy, the other flags and
        // any pending timeout stay as they are.
        mOpened = false;
    }

    /**
     * True from a show until its show ends or videoCloseed.
     */
    public boolean isOpened() {
        return mOpened;
    }

}
