/*
 * Waits for the UMeng remote config value "ad" before starting ads, polling it on a Handler and
 * telling Unity "fail" when a time budget runs out. setupRemoteConfig turns off automatic updates
 * and activates each fetched config, isAdEnabled reads the flag, and waitAndShowSplash polls it.
 * The shown flag and the remaining budget live in the singleton and persist across calls.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.unity3d.player.UnityPlayer;

public class SplashAdManager {

    private static final SplashAdManager instance = new SplashAdManager();

    public static SplashAdManager getInstance() {
        return instance;
    }

    private Handler handler;
    private Runnable pendingTask;
    private int remainingWaitMs;
    private boolean shown;

    private SplashAdManager() {
        // new Handler() binds to the looper of the thread that first calls getInstance, so that
        // thread needs one and the polling runs there.
        handler = new Handler();
        remainingWaitMs = 1500;
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    public void setupRemoteConfig() {

        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
                // Activating on each completed fetch is the only step that applies new values,
                // since auto update is off.
                UMRemoteConfig.getInstance().activeFetchConfig();
            }

            @Override
            public void onActiveComplete() {

            }
        });
    }

    public boolean isAdEnabled() {
        String value = UMRemoteConfig.getInstance().getConfigValue("ad");

        // null, "" and "0" all mean off; any other value turns ads on.
        return value != null && !value.equals("0") && !value.equals("");
    }


    public void waitAndShowSplash(final String unityObject, final boolean isShowSplash, final String userid, final boolean isGame, final boolean isGdtFirst) {
        pendingTask = new Runnable() {
            @Override
            public void run() {
                if (isAdEnabled()) {
                    handler.removeCallbacks(pendingTask);
                    AdManager.getInstance().startAds(unityObject, isShowSplash, userid, isGame, isGdtFirst);
                    shown = true;
                }
                else {
                    // The first check runs at 100 ms and each miss takes 200 from 1500, so checks
                    // run at 100, 300 and so on up to 1500 ms, eight in all, before "fail". The
                    // budget is not restored, so a later call continues from what is left.
                    remainingWaitMs -= 200;
                    if (remainingWaitMs <= 0) {
                        handler.removeCallbacks(pendingTask);
                        UnityPlayer.UnitySendMessage(unityObject, "onChangeSplashState", "fail");
                    }
                    else {
                        handler.postDelayed(this, 200);
                    }
                }
            }
        };
        handler.postDelayed(pendingTask, 100);
    }

    public void logEvent(Activity activity, String key, String value) {
        MobclickAgent.onEvent(activity, key, value);
    }

}
