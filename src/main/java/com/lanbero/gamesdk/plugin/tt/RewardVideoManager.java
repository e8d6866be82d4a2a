/*
 * Runs rewarded video ads, one caller session at a time. showAd stores the caller's proxy and sets
 * mOpened. It then plays an ad cached for that space ID, or loads one and arms a timeout. Loaded
 * ads are kept per space ID in mAdCaches, and preload and after-play reloads refill it silently
 * with onlyCache loads. All callbacks share mOpened, mHasVideoCached, mProxy and the timer.
 * sendCommand with destroy true reports to the proxy and then resets all of them through
 * onDestroy, which ends the session.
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
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RewardVideoManager {
    private TTAdNative mTTAdNative;
    private Activity mActivity;
    private Context mContext;
    /**
     * Set once the session's load has cached its video or the ad has shown; the timeout only
     * reports when this is still false.
     */
    private boolean mHasVideoCached;
    /**
     * True while a session is open; showAd refuses new callers until sendCommand ends it or
     * videoCloseed clears it.
     */
    private boolean mOpened;
    private ICommandProxy mProxy;
    /**
     * One ready ad per space ID; entries are removed after close or play error and refilled by a
     * silent load.
     */
    private Map<String, TTRewardVideoAd> mAdCaches = new HashMap<>();
    private Handler mHandler;
    private int maxWaitTime;
    private Runnable mTimeoutRunnable;

    public RewardVideoManager(Context context, TTAdManager adManager, Activity activity, int maxTime) {
        mContext = context;
        // The ad loader is built on the application context, while playback uses mActivity.
        mTTAdNative = adManager.createAdNative(context.getApplicationContext());
        mActivity = activity;
        // Handler() binds to the looper of the thread running the constructor, so the timeout and
        // preload runnables run on that thread.
        mHandler = new Handler();
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, " cached=" + mHasVideoCached);
                if (mHasVideoCached == false) {
                    Command msg = CommandUtil.buildError("tt-ad-rewardedvideo", -20001, "timeout");
                    sendCommand(msg);
                    backToActivity();
                }
            }
        };
        // Used as a postDelayed delay, so it is in milliseconds.
        maxWaitTime = maxTime;
        Log.d("tt", "JS reward video maxWaitTime:"+ maxWaitTime);
    }

    /**
     * Ends the session: later callbacks find mProxy null and report nothing, and removing the
     * timer stops a pending timeout from firing afterwards.
     */
    private void onDestroy() {
        mOpened = false;
        mHasVideoCached = false;
        mProxy = null;
        clearTimeout();
    }

    /**
     * show and backToActivity read mActivity when they run, so the activity set most recently is
     * the one used.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    private static final String TAG = "RewardVideoManager";

    /**
     * 显示广告
     */
    public void showAd(final String spaceID, final ICommandProxy proxy) {
        // An "already opened" error goes to the newest caller alone; the open session keeps its
        // proxy and timer.
        if (mOpened) {
            proxy.sendCommand(CommandUtil.buildError("tt-ad-rewardedvideo", -20001, "already opened"));
            return;
        }
        // The proxy is set before the cache check, so events and errors from a cached play also
        // reach this caller.
        mProxy = proxy;
        mOpened = true;
        if (tryShowFromCache(spaceID)) {
            return;
        }
        // Only this load path arms the timer; an ad played from the cache runs with no timeout.
        load(spaceID, false);
        monitorTimeout();
    }

    private boolean tryShowFromCache(final String spaceID) {
        TTRewardVideoAd ad = mAdCaches.get(spaceID);
        if (ad == null) {
            return false;
        }
        show(spaceID, ad);
        return true;
    }

    /**
     * onlyCache true is a background fill: errors stay silent, cached does not set
     * mHasVideoCached, and the loaded ad is stored but never played.
     */
    private void load(final String spaceID, final boolean onlyCache) {
        // A load for a show clears this so the timeout judges only that load.
        if (onlyCache == false) {
            mHasVideoCached = false;
        }
        // The window's pixel size is passed as the accepted image size.
        DisplayMetrics displayMetrics = SystemUtils.getWindowMetrics(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(spaceID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .setUserID("")//用户id
                .setOrientation(TTAdConstant.VERTICAL) //设置期望视频播放的方向
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError=" + message + " onlyCache=" + onlyCache + " mProxy=" + mProxy);
                // Only a load made for a show reports the error, and that report ends the session.
                if (onlyCache == false) {
                    Command msg = CommandUtil.buildError("tt-ad-rewardedvideo", -20001, message);
                    sendCommand(msg);
                }
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "rewardVideoAd video cached");
                // Silent loads leave the flag alone, so a preload finishing during a session
                // cannot disarm that session's timeout.
                if (onlyCache == false) {
                    mHasVideoCached = true;
                }

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // This keeps the newest ad per space ID and replaces any earlier one. An ad that
                // loads after its session ended, as by a timeout, is only kept.
                mAdCaches.put(spaceID, ad);
                if (onlyCache == false && mOpened) {
                    show(spaceID, ad);
                }
            }
        });
    }
    /**
     * Plays a loaded ad on mActivity and maps its playback callbacks to commands for the caller.
     */
    private void show(final String spaceID, TTRewardVideoAd ad) {
        // Without an activity the session ends with "play error"; the ad stays in mAdCaches for a
        // later try.
        if (mActivity == null) {
            sendCommand(CommandUtil.buildError("tt-ad-rewardedvideo", -20001, "play error"));
            return;
        }
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.d(TAG, "rewardVideoAd show");
                // Marks the ad as shown, so a timer still pending does nothing when it fires.
                mHasVideoCached = true;
                Command cmd = CommandUtil.buildSuccess("tt-ad-didvisible");
                // destroy false keeps the session and proxy alive, so the later close or error
                // still reaches the caller.
                sendCommand(cmd, false);
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(TAG, "rewardVideoAd bar click");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "rewardVideoAd close");
                // Close reports success and ends the session. It then drops the used ad and starts
                // a silent reload, so the next showAd for this ID can play from the cache.
                Command cmd = CommandUtil.buildSuccess("tt-ad-rewardedvideo");
                sendCommand(cmd);
                mAdCaches.remove(spaceID);
                load(spaceID, true);
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "rewardVideoAd complete");
            }

            @Override
            public void onVideoError() {
                Log.d(TAG, "rewardVideoAd error");
                // A play error ends the session with an error and refills the cache the same way
                // close does.
                Command msg = CommandUtil.buildError("tt-ad-rewardedvideo", -20001, "play error");
                sendCommand(msg);
                mAdCaches.remove(spaceID);
                load(spaceID, true);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Log.d(TAG, "verify:" + rewardVerify + " amount:" + rewardAmount +
                        " name:" + rewardName);
            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "rewardVideoAd complete");
            }
        });
        // The download callbacks only log; none of them sends a command.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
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

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }
        });
        ad.showRewardVideoAd(mActivity);
    }

    /**
     * Removing first keeps at most one timer pending; each call restarts the full maxWaitTime.
     */
    private void monitorTimeout() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, maxWaitTime);
    }

    private void clearTimeout() {
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    /**
     * Starts an intent for mActivity's own class from mActivity itself; mActivity must be non-null
     * here.
     */
    private void backToActivity() {
        Intent intent = new Intent(mActivity, mActivity.getClass());
        mActivity.startActivity(intent);
    }

    /**
     * mProxy is null once a session has ended, so late callbacks are dropped; destroy then resets
     * the session after the report.
     */
    private void sendCommand(Command command, boolean destroy) {
        if (mProxy != null) {
            mProxy.sendCommand(command);
        }
        if (destroy) {
            onDestroy();
        }
    }

    private void sendCommand(Command command) {
        sendCommand(command, true);
    }

    /**
     * A null or empty list does nothing. Otherwise every ID gets a silent load 5000 ms later on
     * the constructor's thread.
     */
    public void preload(final ArrayList<String> spaceIDs) {
        if (spaceIDs == null || spaceIDs.size() <= 0) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (String id : spaceIDs) {
                    load(id, true);
                }
            }
        }, 5000);
    }

    /**
     * Clears only the open flag; the proxy and any pending timer are left as they are.
     */
    public void videoCloseed() {
        mOpened = false;
    }

    /**
     * True from a show until its session ends or videoCloseed.
     */
    public boolean isOpened() {
        return mOpened;
    }
}
