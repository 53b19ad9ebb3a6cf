/*
 * Loads and plays a rewarded video through the open ad SDK, using the inherited state code to
 * decide when to request, show or report failure. Callers poll isReady(), which starts a load when
 * the ad is idle or failed. load() posts the request to the UI thread and moves the state to 2
 * once an ad arrives and its listener is attached. show() plays the ad only in state 2, and the
 * SDK callbacks turn playback events into listener calls. The UI-thread callbacks and the callers
 * share state, rewardVideoAd and rewardShowing.
 */
package app.ads.pangle;

import android.util.Log;

import app.ads.base.BaseVideoAd;

import com.ralnovia.ads.DailyAdConfigBackup;
import com.ralnovia.ads.UnityBridge;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardAd extends BaseVideoAd {
    private TTRewardVideoAd rewardVideoAd;
    /**
     * True from onAdShow until onAdClose. show() uses it to detect a play that never closed.
     */
    private boolean rewardShowing = false;

    public RewardAd() {
        super();
    }

    @Override
    public void show(){
        // Any state other than 2 only reports failure; no load is started here.
        if(state == 2){
            if(rewardVideoAd != null){
                // A previous play never reached onAdClose. It is treated as a failure: the ad is
                // dropped and a new request starts. Trace: state 2 with rewardShowing true goes to
                // onFailed, then state -1, then load() sets state to 1.
                if(rewardShowing){
                    if(listener != null)
                        listener.onFailed("TTVideo:OnFailed");
                    rewardShowing = false;
                    state = -1;
                    rewardVideoAd = null;
                    load();
                }
                else {
                    // showRewardVideoAd is called on the UI thread with the bridge's current
                    // activity.
                    UnityBridge.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rewardVideoAd.showRewardVideoAd(UnityBridge.getInstance().getActivity());
                        }
                    });
                }

            }
            else {
                // State 2 without an ad is marked failed, so the next isReady() or load() call
                // requests again.
                state = -1;
                if(listener != null)
                    listener.onFailed("TTVideo:OnFailed");
            }

        }
        else{
            if(listener != null)
                listener.onFailed("TTVideo:OnFailed");
        }
    }

    @Override
    public void clear(){
        rewardVideoAd = null;
    }

    @Override
    public boolean isReady(){
        if(state == 2){
            return true;
        }
        else if(state == 0){
            rewardVideoAd = null;
            load();
        }
        else if(state == 1){
            return false;
        }
        else if(state == -1){
            rewardVideoAd = null;
            load();
        }
        return false;
    }

    @Override
    public boolean hasListener(){
        return listener != null;
    }

    @Override
    public void reset(){
        // Forcing 0 gets past the guard in load(), so a new request starts even while an ad is
        // loaded or a request is in flight.
        state = 0;
        rewardVideoAd = null;
        load();
    }

    @Override
    public void load(){
        // Read on every load, so the daily value overrides the code id from setConfig when it is
        // non-empty.
        String dayCodeId = DailyAdConfigBackup.getInstance().getDayValue("v");
        if(!dayCodeId.equals("")){
            codeId = dayCodeId;
        }

        // state: -1 failed, 0 idle, 1 loading, 2 loaded
        if(state == 1 || state == 2)
            return;
        else if(state == 0 || state == -1){
            // Set before posting, so repeat calls made during the request return at the guard
            // above.
            state = 1;

            UnityBridge.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(UnityBridge.getInstance().getActivity());
                    try{
                        // A non-empty backupCodeId takes priority and builds a portrait slot
                        // (orientation 1, 1080x1920 image size). Otherwise the slot uses codeId
                        // and is landscape (orientation 2, 1920x1080). Both ask for one reward
                        // with the same fixed reward name.
                        adNative.loadRewardVideoAd(backupCodeId != null && !backupCodeId.equals("") ? new AdSlot.Builder()
                                .setCodeId(backupCodeId)
                                .setSupportDeepLink(true)
                                .setExpressViewAcceptedSize(500, 500)
                                .setImageAcceptedSize(1080, 1920)
                                .setRewardName("解锁关卡") // 奖励的名称
                                .setRewardAmount(1) // 奖励的数量
                                .setUserID("")//用户id,必传参数
                                .setOrientation(1) //设置期望视频播放的方向为竖屏
                                .build() : new AdSlot.Builder()
                                .setCodeId(codeId)
                                .setSupportDeepLink(true)
                                .setExpressViewAcceptedSize(500, 500)
                                .setImageAcceptedSize(1920, 1080)
                                .setRewardName("解锁关卡") // 奖励的名称
                                .setRewardAmount(1) // 奖励的数量
                                .setUserID("")//用户id,必传参数
                                .setOrientation(2) //设置期望视频播放的方向为横屏
                                .build() , new TTAdNative.RewardVideoAdListener() {
                            @Override
                            public void onError(int errorCode, String message) {
                                // A failed request sets state -1 and does not tell the listener;
                                // the next isReady() starts another load.
                                state = -1;
                            }

                            @Override
                            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                                Log.i("unity","TTVideoReady");
                                rewardVideoAd = ad;
                                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        rewardShowing = true;
                                        if(listener != null)
                                            listener.onShow("TTVideo:OnShow");
                                    }

                                    @Override
                                    public void onAdVideoBarClick(){
                                        // A click on the video bar is reported with the same
                                        // "TTVideo:OnComplete" event as a verified reward.
                                        if(listener != null)
                                            listener.onReady("TTVideo:OnComplete");
                                    }

                                    @Override
                                    public void onAdClose() {
                                        rewardShowing = false;
                                        if(listener != null)
                                            listener.onLoaded("TTVideo:OnReload");
                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        // Skipping counts as failure, so no reward is reported and
                                        // isReady() will request a new ad.
                                        state = -1;
                                        if(listener != null)
                                            listener.onFailed("TTVideo:OnFailed");
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                    }

                                    @Override
                                    public void onVideoError() {
                                        state = -1;
                                        if(listener != null)
                                            listener.onFailed("TTVideo:OnFailed");
                                    }

                                    @Override
                                    public void onRewardVerify(boolean verified, int amount, String name, int errorCode, String errorMsg) {
                                        // verified is false when the SDK did not verify the reward.
                                        if(listener != null && verified)
                                            listener.onReady("TTVideo:OnComplete");
                                    }
                                });
                                // State becomes 2 only after the interaction listener is attached,
                                // so show() never plays an ad without its callbacks.
                                state = 2;
                            }

                            @Override
                            public void onRewardVideoCached() {
                            }

                            @Override
                            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                            }
                        });
                    }catch (Exception e){
                        // An exception from the request call itself also marks the load failed.
                        state = -1;
                    }
                }
            });
        }
    }

    @Override
    public void setConfig(String appId,String codeId, String backupCodeId){
        // Stores the primary and backup code ids; load() chooses between them on each request.
        this.codeId = codeId;
        this.backupCodeId = backupCodeId;
        String dayCodeId = DailyAdConfigBackup.getInstance().getDayValue("v");
        if(!dayCodeId.equals("")){
            codeId = dayCodeId;
        }
    }
}
