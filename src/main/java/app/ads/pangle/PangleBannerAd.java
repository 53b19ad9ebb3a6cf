/*
 * Loads a template banner through the ad SDK, renders it and places it in a container supplied by
 * the caller, keeping its placement and visibility in line with the inherited fields. show() sizes
 * the banner from the display and sends the request on the UI thread. The load callback attaches
 * interaction and dislike listeners and renders the ad, and the rendered view is added to the
 * container and positioned by updateLayout(). Layout and visibility changes are posted to the
 * activity's UI thread, and SDK outcomes are reported to the banner callback with fixed tags.
 */
package app.ads.pangle;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.ads.base.BaseBannerAd;

import com.ralnovia.ads.DailyAdConfigBackup;
import com.ralnovia.ads.UnityBridge;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class PangleBannerAd extends BaseBannerAd {
    /**
     * Set by show(). updateLayout(), destroy() and setHidden() post to it only once bannerAd is
     * non-null, which requires an earlier show().
     */
    private Activity activity;
    private TTNativeExpressAd bannerAd;
    /**
     * Set in onRenderSuccess. It stays null between load and render, so layout and visibility
     * calls made in that window do nothing.
     */
    private View bannerView;
    private int screenHeight = 0;
    /**
     * Set only by destroy() and never cleared here, so this instance ignores every load result
     * that arrives afterwards.
     */
    private boolean destroyed = false;

    @Override
    public void init(String appid, String codeid){
        codeId = codeid;

        // A non-empty daily value for key "b" replaces the id passed in.
        String dayCodeId = DailyAdConfigBackup.getInstance().getDayValue("b");
        if (!dayCodeId.equals("")) {
            codeId = dayCodeId;
        }
    }

    /**
     * Builds layout params from position, offsetY, height and screenHeight on the calling thread,
     * then applies them together with the hidden flag on the UI thread.
     */
    public void updateLayout(){
        if(bannerAd == null) return;
        FrameLayout.LayoutParams layoutParams = null;
        // "TOP" and any unknown keyword use horizontal centering only, which FrameLayout places at
        // the top edge. The CUSTOM variants shift the banner by offsetY pixels from the top or
        // bottom edge.
        if(position.equals("TOP")) layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.CENTER_HORIZONTAL);
        else if(position.equals("BOTTOM")) layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        else if(position.equals("CUSTOM_TOP")){
            layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, offsetY, 0, 0);
        }else if(position.equals("CUSTOM_BOTTOM")){
            layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, 0, 0, offsetY);
        }else layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.CENTER_HORIZONTAL);

        FrameLayout.LayoutParams finalLayoutParams = layoutParams;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-checked on the UI thread because, between posting and running, a dislike may
                // null the ad or the render may not have finished yet.
                if(bannerAd == null) return;
                if(bannerView == null) return;
                bannerView.setLayoutParams(finalLayoutParams);
                if(!hidden) bannerView.setVisibility(View.VISIBLE);
                else bannerView.setVisibility(View.GONE);
            }
        });
    }
    @Override
    public void show(FrameLayout adContainer) {
        this.container = adContainer;
        activity = UnityBridge.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: heightPixels 1080 gives height (int)(108000/640) = 168 px. With density
                // 3.0, dpHeight = (int)(56+0.5) = 56 and dpWidth = (int)(360+0.5) = 360, and these
                // dp values are passed to the SDK.
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                // 横幅宽度取屏幕高度，高度按 640:100 的比例计算
                screenHeight = dm.heightPixels;
                height = (int)(screenHeight * 100F / 640F);
                float scale = activity.getResources().getDisplayMetrics().density;
                int dpHeight = (int) (height / scale + 0.5f);
                int dpWidth = (int) (screenHeight / scale + 0.5f);
                TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
                try {
                    // Asks for up to two ads, but only the first ad in the list is used.
                    adNative.loadBannerExpressAd(new AdSlot.Builder()
                            .setCodeId(codeId)
                            .setSupportDeepLink(true)
                            .setAdCount(2)
                            .setExpressViewAcceptedSize(dpWidth,dpHeight)
                            .setImageAcceptedSize(640,100)
                            .build(), new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            if(destroyed) return;
                            // Clearing bannerAd makes later updateLayout(), setHidden() and
                            // destroy() calls return early.
                            bannerAd = null;
                            callback.onFailed("TTBanner:OnFailed "+message);
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                            // A banner destroyed while its load was pending stays gone.
                            if(destroyed) return;
                            if (list == null || list.size() == 0) {
                                bannerAd = null;
                                callback.onFailed("TTBanner:OnFailed ad is null");
                                return;
                            }
                            // A loaded ad without an express view is treated as a failure before
                            // any listener is attached to it.
                            if(list.get(0).getExpressAdView() == null){
                                bannerAd = null;
                                callback.onFailed("TTBanner:OnFailed getBannerView is null");
                                return;
                            }
                            bannerAd = list.get(0);
                            // The slide interval is 30*1000 ms, that is, 30 seconds.
                            bannerAd.setSlideIntervalTime(30*1000);
                            bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                    callback.onClick("TTBanner:OnClick");
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    callback.onShow("TTBanner:OnShow", height);
                                }

                                @Override
                                public void onRenderFail(View view, String message, int code) {
                                    callback.onFailed("TTBanner:OnFailed "+message);
                                }

                                @Override
                                public void onRenderSuccess(View view, float v, float v1) {
                                    // The view exists only after rendering, so it is stored, added
                                    // and positioned here; layout calls made before this point
                                    // return early on a null bannerView.
                                    bannerView = view;
                                    container.addView(view);
                                    updateLayout();
                                }
                            });
                            bannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int i, String s, boolean b) {
                                    // Choosing a dislike reason removes the view, destroys the ad
                                    // and reports a close; with bannerAd null, later setHidden(),
                                    // updateLayout() and destroy() calls return early.
                                    if(bannerView !=null)container.removeView(bannerView);
                                    bannerAd.destroy();
                                    bannerAd = null;
                                    callback.onClose("TTBanner:OnClose");
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onShow() {

                                }
                            });
                            bannerAd.render();
                            updateLayout();
                        }
                    });
                    // Runs right after the request is sent and before any answer arrives: it
                    // unhides the banner and reapplies the layout to whichever ad is currently
                    // held.
                    hidden = false;
                    updateLayout();
                } catch (Exception e) {
                    // Any exception from building the slot or starting the load is reported with
                    // this fixed message.
                    callback.onFailed("TTBanner:OnFailed : dex failed");
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        // Nothing to remove until an ad has loaded; the load answer is then dropped.
        if(bannerAd == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removal and destruction run on the UI thread; any exception there is swallowed,
                // so destroy() sends no callback.
                try {
                    if(bannerView !=null){
                        container.removeView(bannerView);
                    }
                    bannerAd.destroy();
                    bannerAd = null;
                } catch (Exception e) {}

            }
        });
    }

    /**
     * Changing placement also unhides the banner; before a banner loads, the values are only
     * stored for updateLayout() to use later.
     */
    @Override
    public void setPosition(String position, int offsetY){
        hidden = false;
        this.position = position;
        this.offsetY = offsetY;
        updateLayout();
    }

    @Override
    public void setHidden(boolean hidden) {
        // The flag is stored even when there is no ad, so updateLayout() applies it once the
        // banner renders.
        this.hidden = hidden;
        if(bannerAd == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerView ==null) return;
                if(hidden) bannerView.setVisibility(View.GONE);
                else bannerView.setVisibility(View.VISIBLE);
            }
        });
    }
}
