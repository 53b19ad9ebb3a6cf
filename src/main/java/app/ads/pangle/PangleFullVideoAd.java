/*
 * Loads and shows one full-screen video ad through the ad SDK, driven by the inherited state
 * field. load() moves idle or failed to loading, the SDK answer sets ready or failed, isReady()
 * retries failed loads, and show() plays a ready ad on the UI thread. The code id can be replaced
 * by a daily value for key "fv", and a non-empty backup id switches the request to that id in
 * portrait orientation.
 */
package app.ads.pangle;

import android.util.Log;

import app.ads.base.BaseVideoAd;

import com.ralnovia.ads.DailyAdConfigBackup;
import com.ralnovia.ads.UnityBridge;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class PangleFullVideoAd extends BaseVideoAd {
    private TTFullScreenVideoAd fullScreenAd = null;
    /**
     * Set by onAdShow and cleared by onAdClose; show() treats a flag that is still true as a play
     * that never closed.
     */
    private boolean playing = false;
    @Override
    public boolean hasListener() {
        return listener != null;
    }

    /**
     * Forces a new request even when an ad is ready, because state 0 passes load()'s guard.
     */
    @Override
    public void reset(){
        state = 0;
        fullScreenAd = null;
        load();
    }
    @Override
    public void show() {
        if (state != 2) {
            if (listener != null){
                listener.onFailed("TTFullVideo:OnFailed");
            }
            return;
        }
        // This is reached when clear() drops the ad while state stays 2; marking the ad failed
        // lets isReady() reload it.
        if (fullScreenAd == null) {
            state = -1;
            if (listener != null){
                listener.onFailed("TTFullVideo:OnFailed");
            }
            return;
        }
        // State is set to -1 before load() because load() returns early on 2; the old ad reference
        // is dropped.
        if (playing){
            if (listener != null){
                listener.onFailed("TTFullVideo:OnFailed");
            };
            playing = false;
            state = -1;
            fullScreenAd = null;
            load();
        }else {
            UnityBridge.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fullScreenAd.showFullScreenVideoAd(UnityBridge.getInstance().getActivity());
                }
            });
        }
    }

    @Override
    public void clear() {
        fullScreenAd = null;
    }

    /**
     * Returns true only on state 2; on 0 or -1 it also starts a load and returns false. Example:
     * -1 leads load() to set 1, onFullScreenVideoAdLoad later sets 2, and the next call returns
     * true.
     */
    @Override
    public boolean isReady() {
        if (state == 2){
            return true;
        }
        if (state == 0){
            fullScreenAd = null;
            load();
            return false;
        }
        if (state == 1){
            return false;
        }
        if (state == -1){
            fullScreenAd = null;
            load();
            return false;
        }
        return false;
    }

    @Override
    public void load() {
        // The daily override runs on every call, before the guards, so it can change codeId even
        // when no request follows.
        final String dayCodeId = DailyAdConfigBackup.getInstance().getDayValue("fv");
        if (!dayCodeId.equals("")) {
            codeId = dayCodeId;
        }
        if (state == 1 || state == 2){
            return;
        }
        if (state != 0 && state!=-1){
            return;
        }
        // Loading is set on the calling thread before the request is posted, so a second call made
        // before the runnable runs returns at the guard.
        state = 1;
        UnityBridge.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(UnityBridge.getInstance().getActivity());
                try {
                    AdSlot adSlot = null;
                    // With a backup id, the request uses portrait orientation and a 1080x1920
                    // image size; otherwise it uses codeId in landscape at 1920x1080. Because the
                    // backup id takes precedence, the daily override of codeId has no effect while
                    // a backup id is set.
                    if (backupCodeId != null && !backupCodeId.equals("")) {
                        adSlot = new AdSlot.Builder()
                                .setCodeId(backupCodeId) //广告位ID
                                .setSupportDeepLink(true)
                                .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size
                                .setImageAcceptedSize(1080,1920)
                                .setOrientation(1)//期望视频的播放方向：竖屏
                                .build();
                    }else{
                        adSlot = new AdSlot.Builder()
                                .setCodeId(codeId) //广告位ID
                                .setSupportDeepLink(true)
                                .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size
                                .setImageAcceptedSize(1920,1080)
                                .setOrientation(2)//期望视频的播放方向：横屏
                                .build();
                    }
                    adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            // A failure leaves state at -1, so the next isReady() call retries.
                            state = -1;
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                            Log.i("unity", "TTFullVideoReady");
                            // The interaction listener is attached before state becomes 2, so
                            // show() cannot play this ad without it.
                            fullScreenAd = ttFullScreenVideoAd;
                            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    playing = true;
                                    if (listener != null) {
                                        listener.onShow("TTFullVideo:OnShow");
                                    }
                                }

                                @Override
                                public void onAdVideoBarClick() {
                                }

                                @Override
                                public void onAdClose() {
                                    playing = false;
                                    if (listener != null) {
                                        listener.onClose("TTFullVideo:OnClose");
                                    }
                                }

                                @Override
                                public void onVideoComplete() {
                                }

                                @Override
                                public void onSkippedVideo() {
                                }
                            });
                            state = 2;
                        }

                        // Cache notifications change nothing, because readiness is set when the ad
                        // loads, not when the video is cached.
                        @Override
                        public void onFullScreenVideoCached() {

                        }

                        @Override
                        public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

                        }
                    });
                }catch (Exception e){
                    // An exception while building or sending the request also ends in the failed
                    // state, so isReady() can retry.
                    state = -1;
                }
            }
        });
    }

    /**
     * Stores both ids and applies the daily "fv" override at once; no load starts here.
     */
    @Override
    public void setConfig(String appid, String codeid, String backupCodeId) {
        this.codeId = codeid;
        this.backupCodeId = backupCodeId;

        final String dayCodeId = DailyAdConfigBackup.getInstance().getDayValue("fv");
        if (!dayCodeId.equals("")) {
            codeId = dayCodeId;
        }
    }
}
