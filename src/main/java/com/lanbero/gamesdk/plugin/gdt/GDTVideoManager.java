/*
 * Loads, caches and shows reward video ads per slot ID, and sends one reply for each show request.
 * show first tries a cached ad that has not expired. Otherwise it loads one and arms a timeout,
 * and that load's listener shows the ad once its video is cached. The cache map, the flags and
 * mProxy are shared by show, the per-load listeners, the timeout runnable and preload.
 */
package com.lanbero.gamesdk.plugin.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GDTVideoManager {

    private static final String TAG = "GDT Video";
    private String mAppId;
    private Context mContext;
    private Activity mActivity;
    private ICommandProxy mProxy;
    /**
     * Set by onVideoComplete; onADClose replies with success only when it is true.
     */
    private boolean mHasVideoCompleate;
    /**
     * True once the ad loaded for the current show has cached; the timeout checks it.
     */
    private boolean mHasVideoCached;
    /**
     * Set by show and cleared by each sendCommand that finds a proxy. onVideoCached and onError of
     * a show load act only while it is true.
     */
    private boolean mShowPending;
    private int maxWaitTime;
    private Handler mHandler;
    /**
     * One entry per slot ID, holding the ad and whether its video has cached. Shows take ads from
     * here, and loads replace the entries.
     */
    private Map<String, GDTRewardVideo> mAdCaches = new HashMap<>();

    /**
     * Pairs an ad with its cached flag. A load's listener reaches its own ad through this entry,
     * because the ad is assigned only after the listener is built.
     */
    private static class GDTRewardVideo {
        public boolean cached;
        public RewardVideoAD videoAD;

        public GDTRewardVideo(RewardVideoAD videoAD, boolean cached) {
            this.videoAD = videoAD;
            this.cached = cached;
        }
    }

    public GDTVideoManager(String appId, int maxWaitTime, Activity activity, Context context, ICommandProxy proxy) {
        mProxy = proxy;
        mActivity = activity;
        mContext = context;
        mAppId = appId;
        // The no-argument Handler binds to the looper of the thread that builds this manager, so
        // the timeout and preload run on that thread.
        mHandler = new Handler();
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "JS cached=" + mHasVideoCached);
                // Runs maxWaitTime ms after a show that had to load. If the video still hasn't
                // cached, the request fails with "timeout", and the late load only fills the cache.
                if (!mHasVideoCached) {
                    sendCommand(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, "timeout");
                }
            }
        };
        this.maxWaitTime = maxWaitTime;
        Log.d(TAG, "JS  " + "mAppId: " + mAppId + " mContext: " + mContext + " mActivity: " + mActivity + " maxWaitTime:" + this.maxWaitTime);
    }

    private Runnable mTimeoutRunnable;

    public void show(String slotId, ICommandProxy proxy) {
        // Each show takes over the proxy, so replies and log messages from every load after this
        // go to the latest requester.
        mProxy = proxy;
        // Resetting here ties the completion and cached state to this show only.
        mHasVideoCached = false;
        mHasVideoCompleate = false;
        mShowPending = true;
        if (tryShowByCache(slotId)) {
            // A cached show arms no timeout; its reply comes from onADClose of that ad's listener.
            return;
        }
        loadAd(slotId, false);
        // Example: with maxWaitTime 8000, the request fails with a timeout after 8 s unless the
        // video caches first.
        monitorTimeout();
    }

    /**
     * Ends the current show; sendCommand calls it right before each reply.
     */
    private void onDestroy() {
        mHasVideoCompleate = false;
        mShowPending = false;
    }

    /**
     * True from a show until its reply.
     */
    public boolean isShowPending() {
        return mShowPending;
    }

    /**
     * onlyCache true loads for later use, as in preload or the reload after a close. false also
     * shows the ad once its video is cached. The put below replaces any earlier ad for the same
     * slot; the callbacks act on their own entry, which another load may have replaced.
     */
    private void loadAd(final String slotID, final boolean onlyCache) {
        Log.d(TAG, "JS Video loadAd " + slotID);
        try {
            final GDTRewardVideo gdtRewardVideo = new GDTRewardVideo(null, false);
            RewardVideoAD rewardVideoAD = new RewardVideoAD(mContext, mAppId, slotID, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    Log.i(TAG, "onADLoad");
                }

                @Override
                public void onVideoCached() {
                    RewardVideoAD ad = gdtRewardVideo.videoAD;
                    Log.d("GDTVideoManager","onVideoCached time:"+(ad.getExpireTimestamp() - SystemClock.elapsedRealtime()));
                    gdtRewardVideo.cached = true;
                    Log.i(TAG, "onVideoCached slotID=" + slotID + " videoAD=" + gdtRewardVideo.videoAD);
                    // Preloaded ads only mark the cache entry; only an ad loaded for a show that
                    // still awaits its reply is displayed.
                    if (!onlyCache && mShowPending) {
                        // Setting the flag first lets showAd proceed and tells the timeout that
                        // the video arrived.
                        mHasVideoCached = true;
                        showAd(slotID, ad);
                    }
                }

                @Override
                public void onADShow() {
                    Log.i(TAG, "onADShow");
                }

                @Override
                public void onADExpose() {
                    Log.i(TAG, "onVideoCached");
                }

                @Override
                public void onReward() {
                    Log.i(TAG, "onVideoCached");
                }

                @Override
                public void onADClick() {
                    Log.i(TAG, "onVideoCached");
                }

                @Override
                public void onVideoComplete() {
                    Log.i(TAG, "onVideoComplete");
                    mHasVideoCompleate = true;
                    // The finished ad leaves the cache; onADClose then adds a fresh load for the
                    // slot.
                    mAdCaches.remove(slotID);
                }

                @Override
                public void onADClose() {
                    // The reply is success only when the video played to its end; otherwise it is
                    // an error with this fixed message.
                    String err = mHasVideoCompleate ? null : "\u672a\u5b8c\u6210";
                    sendCommand(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, err);
                    // Reloading into the cache readies the slot for its next show.
                    loadAd(slotID, true);
                    Log.i(TAG, "onADClose");
                }

                @Override
                public void onError(AdError adError) {
                    Log.i(TAG, "JS AdError：" + adError.getErrorMsg());
                    // Replies to the show that awaits this load, if any, and also sends a load-fail
                    // log command. Dropping the entry makes the next show load anew.
                    if (!onlyCache && mShowPending) {
                        sendCommand(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, adError.getErrorCode() + " : " + adError.getErrorMsg());
                    }
                    Log.i(TAG, "JS AdError already callback");
                    mAdCaches.remove(slotID);
                    sendLogMessage(Consts.REQ_ACTION_GDT_REWARD_AD_LOAD_FAIL, slotID, adError.getErrorMsg());
                    Log.d("GDT", "GDT RVAD LOAD FAIL");
                }
            });
            // Stored before loadAD so tryShowByCache can find the ad by slot ID.
            gdtRewardVideo.videoAD = rewardVideoAD;
            mAdCaches.put(slotID, gdtRewardVideo);
            rewardVideoAD.loadAD();
            sendLogMessage(Consts.REQ_ACTION_GDT_REWARD_AD_LOAD, slotID, null);
            Log.d("GDT", "GDT RVAD LOAD");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while creating or starting the load is sent as a show error, whatever
            // onlyCache is.
            sendCommand(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, e.toString());
        }
    }

    /**
     * Sends an informational command whose extra map holds slotID and, when given, errMsg. Unlike
     * sendCommand, it leaves the timeout and the pending show untouched.
     */
    private void sendLogMessage(String action, String slotID, String errMsg) {
        if (mProxy == null) {
            Log.d("GDT", "sendLogMessage mProxy is null");
            return;
        }
        Command cmd = new Command(action);
        Map<String, String> extra = new HashMap<>();
        extra.put("slotID", slotID);
        if (errMsg != null) {
            extra.put("errMsg", errMsg);
        }
        cmd.extra = extra;
        mProxy.sendCommand(cmd);
    }

    private void showAd(String slotID, RewardVideoAD rewardVideoAD) {
        Log.d(TAG, "Video showAding hasVideoCached: " + mHasVideoCached);
        if (mHasVideoCached) {
            if (!rewardVideoAD.hasShown()) {
                rewardVideoAD.showAD();
                // The shown ad leaves the cache, so a later show cannot reuse it.
                if (mAdCaches.containsKey(slotID)) {
                    mAdCaches.remove(slotID);
                }
            } else {
                sendCommand(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, "广告已经播放过");
            }
        } else {
            sendCommand(Consts.REQ_ACTION_SHOW_GDT_REWARD_VIDEO, "广告未加载成功");
        }
    }

    private void monitorTimeout() {
        // Re-arming first removes any timeout still queued from an earlier show. postDelayed takes
        // maxWaitTime in milliseconds.
        clearTimeout();
        mHandler.postDelayed(mTimeoutRunnable, maxWaitTime);
    }

    private void clearTimeout() {
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    private void sendCommand(String action, String errorMsg) {
        // With no proxy nothing happens, so even the timeout and the pending state stay as they
        // are.
        if (mProxy == null) {
            return;
        }
        // Disarming the timeout and ending the pending show before replying keeps a late timeout
        // or a late cache from answering the same show twice.
        clearTimeout();
        onDestroy();
        Command command = CommandUtil.buildSuccess(action);
        if (errorMsg != null) {
            command = CommandUtil.buildError(action, -20001, errorMsg);
        }
        mProxy.sendCommand(command);
    }

    private boolean tryShowByCache(String slotID) {
        GDTRewardVideo video = mAdCaches.get(slotID);
        // Needs an entry whose video has cached and that has not been shown yet.
        if (video != null && video.cached && !video.videoAD.hasShown()) {
            // An ad within 1000 ms of its expiry counts as expired. With expiry 100000 and now
            // 99500, 99500 > 99000, so the entry is dropped and show loads anew.
            if (SystemClock.elapsedRealtime() > video.videoAD.getExpireTimestamp()-1000) {
                Log.d("GDTVideoManager","GDT AD invalid, Ad ExpireTimestamp:"+video.videoAD.getExpireTimestamp()+"SystemClock.elapsedRealtime():"+SystemClock.elapsedRealtime());
                mAdCaches.remove(slotID);
                return false;
            } else {
                video.videoAD.showAD();
                return true;
            }
        }
        return false;
    }

    public void preload(ArrayList<String> preloadIdList) {
        // A null or empty list loads nothing.
        if (preloadIdList == null || preloadIdList.size() <= 0) {
            return;
        }
        // Five seconds after the call, starts one cache-only load for each slot ID in the list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[AppSDK] GDTVideoManager preload");
                for (String slotID : preloadIdList) {
                    loadAd(slotID, true);
                }
            }
        }, 5 * 1000);
    }
}
