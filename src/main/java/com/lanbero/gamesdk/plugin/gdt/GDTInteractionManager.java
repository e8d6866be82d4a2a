/*
 * Loads one interaction ad for a slot and shows it as soon as it is received. show only starts the
 * load. The listener callbacks on this object then reply once for the load: with success right
 * after showing on receipt, or with an error carrying the SDK message when there is no ad. The
 * remaining callbacks only log.
 */
package com.lanbero.gamesdk.plugin.gdt;

import android.app.Activity;
import android.util.Log;

import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GDTInteractionManager implements UnifiedInterstitialADListener {

    private static final String TAG = "GDT Interaction";
    private ICommandProxy mProxy;
    private UnifiedInterstitialAD mIad;

    public GDTInteractionManager(Activity activity, String appId, String posId, ICommandProxy proxy) {
        mIad = new UnifiedInterstitialAD(activity, appId, posId, this); // 传入Activity
        mProxy = proxy;
    }

    public void show() {
        mIad.loadAD(); // 调用loadAD后进行广告渲染
    }

    @Override
    public void onADReceive() {
        Log.d(TAG, "GDTInteractionManager onADReceive");
        mIad.show();
        // Success is sent once the show call returns, not when the ad closes.
        sendCommand(null);
    }

    @Override
    public void onNoAD(AdError e) {
        Log.d(TAG, "GDTInteractionManager onNoAD");
        sendCommand(e.getErrorMsg());
    }

    @Override
    public void onADOpened() {
        Log.d(TAG, "GDTInteractionManager onADOpened");
    }

    @Override
    public void onADExposure() {
        Log.d(TAG, "GDTInteractionManager onADExposure");
    }

    @Override
    public void onADClicked() {
        Log.d(TAG, "GDTInteractionManager onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.d(TAG, "GDTInteractionManager onADLeftApplication");
    }

    @Override
    public void onADClosed() {
        Log.d(TAG, "GDTInteractionManager onADClosed");
    }

    /**
     * Builds a success command, or an error with code -20001 when errorMsg is not null, and sends
     * it on the proxy of the request that built this manager.
     */
    private void sendCommand(String errorMsg) {
        Command command = CommandUtil.buildSuccess(Consts.REQ_ACTION_SHOW_GDT_INTERACTION);
        if (errorMsg != null) {
            command = CommandUtil.buildError(Consts.REQ_ACTION_SHOW_GDT_INTERACTION, -20001, errorMsg);
        }
        mProxy.sendCommand(command);
    }
}
