/*
 * Loads and shows one full-screen video ad through the ad SDK's load manager, using the inherited
 * state field as a small state machine. load() moves idle or failed to loading, and the SDK
 * callback then sets ready or failed. isReady() also serves as a retry trigger, and show() plays
 * only a ready ad, on the UI thread. The playing flag is set on video start and cleared on
 * dismiss, which lets show() detect a play that never closed and replace that ad.
 */
package app.ads.kuaishou;

import app.ads.base.BaseVideoAd;

import android.util.Log;

import com.ralnovia.ads.UnityBridge;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

public class KsFullVideoAd extends BaseVideoAd {
    private KsFullScreenVideoAd fullScreenAd = null;
    private boolean playing = false;
    @Override
    public void show() {
        if (state != 2) {
            if (listener != null){
                listener.onFailed("KSFullVideo:OnFailed");
            }
            return;
        }
        // This is reached when clear() drops the ad while state stays 2; marking the ad failed
        // lets the next isReady() reload it.
        if (fullScreenAd == null) {
            state = -1;
            if (listener != null){
                listener.onFailed("KSFullVideo:OnFailed");
            }
            return;
        }
        // A previous play started without a matching dismiss, so this reports failure, drops that
        // ad and loads a new one; state is set to -1 first because load() returns early on 2.
        if (playing){
            if (listener != null) {
                listener.onFailed("KSFullVideo:OnFailed");
            }
            playing = false;
            state = -1;
            fullScreenAd = null;
            load();
        }else {
            UnityBridge.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder().showLandscape(true).build();
                    fullScreenAd.showFullScreenVideoAd(UnityBridge.getInstance().getActivity(), videoPlayConfig);
                }
            });
        }
    }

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
    public void clear() {
        fullScreenAd = null;
    }
    /**
     * Returns true only on state 2; on 0 or -1 it also starts a load and returns false. Example:
     * state -1 clears the ad, load() sets 1, the SDK callback later sets 2, and the next call
     * returns true.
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
        if (state == 1 || state == 2){
            return;
        }
        if (state != 0 && state!=-1){
            return;
        }
        state = 1;
        String realCodeId = codeId;
        // A non-empty backup id takes precedence over codeId.
        if (backupCodeId != null && !backupCodeId.equals("")){
            realCodeId = backupCodeId;
        }
        long codeIdLong = Long.parseLong(realCodeId);
        KsScene scene = new KsScene.Builder(codeIdLong).build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() { // 视频加载回调
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                // Only the first ad in the list is kept; a null or empty list counts as a failure.
                if (adList != null && adList.size() > 0) {
                    fullScreenAd = adList.get(0);
                    Log.i("unity", "KSFullVideoReady");
                    fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        public void onPageDismiss() {
                            playing = false;
                            if (listener != null) {
                                listener.onClose("KSFullVideo:OnClose");
                            }

                        }

                        public void onVideoPlayError(int code, int extra) {
                        }

                        public void onVideoPlayEnd() {
                        }

                        public void onVideoPlayStart() {
                            playing = true;
                            if (listener != null) {
                                listener.onShow("KSFullVideo:OnShow");
                            }
                        }

                        public void onSkippedVideo() {
                        }

                        public void onAdClicked() {
                        }
                    });
                    // Ready is set only after the interaction listener is attached, so show() does
                    // not play this ad before the listener exists.
                    state = 2;
                } else {
                    state = -1;
                }
            }
            public void onError(int code, String msg) {
                // A failed request leaves state at -1, which the next isReady() call turns into a
                // retry.
                state = -1;
            }
        });
    }

    /**
     * Only stores the ids; loading starts on the next isReady(), reset() or load().
     */
    @Override
    public void setConfig(String appid, String codeid, String backupCodeId) {
        this.codeId = codeid;
        this.backupCodeId = backupCodeId;
    }
}
