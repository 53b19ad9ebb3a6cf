/*
 * Wraps a GDT reward video ad in a state machine on the inherited state field: -1 failed, 0 idle,
 * 1 loading, 2 ready. load starts a request only from 0 or -1; onADLoad moves the state to 2 and
 * onError to -1, and isReady and reset restart loading when needed. show plays the ad on the UI
 * thread when ready. While the rewarded flag is set (from onADShow to onADClose), show reports
 * failure and reloads instead of playing.
 */
package app.ads.gdt;

import app.ads.base.BaseVideoAd;
import app.ads.base.VideoAdListener;

import android.util.Log;

import com.ralnovia.ads.DailyAdConfig;
import com.ralnovia.ads.UnityBridge;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtRewardVideo extends BaseVideoAd
{
    private RewardVideoAD rewardVideoAd;
    /**
     * True between onADShow and onADClose.
     */
    private boolean rewarded = false;

    /**
     * Asking also drives loading: from 0 or -1 the old ad is dropped and a new load starts, and
     * false is returned until onADLoad has set state 2.
     */
    @Override
    public boolean isReady()
    {
        if (state == 2) {
            return true;
        } else if (state == 0) {
            rewardVideoAd = null;
            load();
            return false;
        } else if (state == 1) {
            return false;
        } else if (state == -1) {
            rewardVideoAd = null;
            load();
        }

        return false;
    }

    @Override
    public boolean hasListener() {
        return listener != null;
    }

    @Override
    public void reset()
    {
        // State is forced to 0 first because load returns early while loading or ready, so the
        // load below starts a new request even from 1 or 2.
        state = 0;
        rewardVideoAd = null;
        load();
    }

    @Override
    public void show()
    {
        if (state == 2) {
            if (rewardVideoAd != null) {
                // An ad that was shown and has not yet closed is not played again: failure is
                // reported, state set to -1 and a fresh ad is loaded.
                if(rewarded)
                {
                    if (listener != null) listener.onFailed("GDTVideo:OnFailed");
                    rewarded = false;
                    state = -1;
                    rewardVideoAd = null;
                    load();
                } else {
                    UnityBridge.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            rewardVideoAd.showAD();
                        }
                    });
                }
            } else {
                // Ready without an ad object, as after clear, counts as failed, and state -1 lets
                // the next isReady start a reload.
                state = -1;
                if (listener != null) listener.onFailed("GDTVideo:OnFailed");
            }
        } else {
            if (listener != null) listener.onFailed("GDTVideo:OnFailed");
        }
    }

    @Override
    public void clear()
    {
        rewardVideoAd = null;
    }

    @Override
    public void load()
    {
        // The day value for key "v" is applied on every call, before the state check, so the id
        // can change even when no request starts.
        String dayCodeId = DailyAdConfig.getInstance().getDayValue("v");
        if(!dayCodeId.equals("")) {
            codeId = dayCodeId;
        }

        // state: -1 failed, 0 idle, 1 loading, 2 ready
        if ((state == 1) || (state == 2)) {
            return;
        }
        else if ((state == 0) || (state == -1)) {
            state = 1;

            try {
                rewardVideoAd = new RewardVideoAD(UnityBridge.getInstance().getActivity(), codeId, new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        Log.i("unity", "GDTVideoReady");
                        // The SDK callbacks write state; it stays 1 until onADLoad or onError
                        // arrives.
                        state = 2;
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onADShow() {
                        rewarded = true;
                        if (listener != null) listener.onShow("GDTVideo:OnShow");
                    }

                    @Override
                    public void onADExpose() {
                    }

                    @Override
                    public void onReward(Map<String, Object> map) {

                    }

                    @Override
                    public void onADClick() {
                        // A click and a finished video both report OnComplete through onReady.
                        if (listener != null) listener.onReady("GDTVideo:OnComplete");
                    }

                    @Override
                    public void onVideoComplete() {
                        if (listener != null) listener.onReady("GDTVideo:OnComplete");
                    }

                    @Override
                    public void onADClose() {
                        rewarded = false;
                        // Closing clears rewarded and reports OnReload; state is left unchanged.
                        if (listener != null) listener.onLoaded("GDTVideo:OnReload");
                    }

                    @Override
                    public void onError(AdError adError) {
                        state = -1;
                        if (listener != null) listener.onFailed("GDTVideo:OnFailed");
                    }
                }, true);

                rewardVideoAd.loadAD();
            } catch (Exception e) {
                // A construction or load exception marks failure without reporting it, so the next
                // isReady or load retries from -1.
                state = -1;
            }
        }
    }

    @Override
    public void setConfig(String appId, String codeId, String backupCodeId)
    {
        // Both ids are stored; codeId is then replaced by the day value for key "v" when that
        // value is non-empty, as in load.
        this.codeId = codeId;
        this.backupCodeId = backupCodeId;

        String dayCodeId = DailyAdConfig.getInstance().getDayValue("v");

        if(!dayCodeId.equals("")) {
            this.codeId = dayCodeId;
        }
    }
}
