/*
 * Shows a banner from the GDT unified banner SDK inside a container supplied by the caller, and
 * keeps its placement and visibility in step with the position, offsetY and hidden fields
 * inherited from BaseBannerAd. init picks the code id. show must run next: it reads the activity,
 * creates the view, starts loading and adds the view to the container. setPosition and setHidden
 * later update that same view. Each view change is posted to the activity's UI thread, and the SDK
 * callbacks report ready, show, click, close and failure through the inherited callback, clearing
 * bannerView when the ad closes or fails.
 */
package app.ads.gdt;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.ads.base.BaseBannerAd;
import com.ralnovia.ads.DailyAdConfig;
import com.ralnovia.ads.UnityBridge;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtBanner extends BaseBannerAd
{
    /**
     * Null before show, after a close or failure callback and after destroy; updateLayout,
     * setHidden and destroy check it before use.
     */
    private UnifiedBannerView bannerView;
    /**
     * Set in show from the bridge; updateLayout, setHidden and destroy post their UI work through
     * it, so show has to have run before they can touch a view.
     */
    private Activity activity;

    /**
     * Pixel height of the display, read on the UI thread in show; it stays 0 until then and is
     * passed as the banner's layout width in every branch of updateLayout.
     */
    private int screenHeight = 0;

    /**
     * Builds layout params from position and offsetY, then applies them together with the hidden
     * flag on the UI thread; it does nothing until the view exists. Each branch uses screenHeight
     * as the width and wraps the height, so only gravity and margin differ. For example,
     * CUSTOM_BOTTOM with offsetY 120 pins the banner bottom-centre, 120 px above the edge, while
     * an unknown position gets the same layout as TOP.
     */
    public void updateLayout()
    {
        if (bannerView != null)
        {
            FrameLayout.LayoutParams layoutParams;
            if (position.equals("TOP")) {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            } else if (position.equals("BOTTOM")) {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else if ( position.equals("CUSTOM_TOP")) {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                layoutParams.setMargins(0,  offsetY, 0, 0);
            } else if ( position.equals("CUSTOM_BOTTOM")) {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, 0, 0, offsetY);
            } else {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            }

            // A final copy is needed so the anonymous Runnable can capture the chosen params.
            final FrameLayout.LayoutParams lp = layoutParams;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // Checked again on the UI thread because a close, failure or destroy may have
                    // cleared the view after the outer check.
                    if(bannerView != null)
                    {
                        bannerView.setLayoutParams(lp);
                        if (!hidden) {
                            bannerView.setVisibility(View.VISIBLE);
                        } else {
                            bannerView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * The container is stored before posting, since the SDK callbacks and destroy remove the view
     * from this field later.
     */
    @Override
    public void show(FrameLayout container)
    {
        this.container = container;

        activity = UnityBridge.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                screenHeight = dm.heightPixels;

                // The reported height is the screen height divided by 6.4: a 1920 px tall screen
                // gives (int)(1920 / 6.4) = 300 px, which onShow receives on exposure.
                height = (int)(screenHeight / 6.4f);

                try{
                    bannerView = new UnifiedBannerView(activity, codeId, new UnifiedBannerADListener() {
                        @Override
                        public void onADReceive() {
                            callback.onStatus("GDTBanner2:OnReady");
                        }

                        @Override
                        public void onADExposure() {
                            callback.onShow("GDTBanner2:OnShow", height);
                            // The layout is reapplied on exposure so the current position and
                            // hidden state take effect on the ad that is actually shown.
                            updateLayout();
                        }

                        @Override
                        public void onADClosed() {
                            // The view is removed, destroyed and cleared before onClose is
                            // reported, so later calls find no banner.
                            container.removeView(bannerView);

                            bannerView.destroy();
                            bannerView = null;
                            callback.onClose("GDTBanner2:OnClose");
                        }

                        @Override
                        public void onADClicked() {
                            callback.onClick("GDTBanner2:OnClick");
                        }

                        @Override
                        public void onADLeftApplication() {}

                        @Override
                        public void onNoAD(AdError adError) {
                            // On failure the view is detached and destroyed, and bannerView is
                            // cleared before onFailed is reported.
                            container.removeView(bannerView);
                            if(bannerView != null) bannerView.destroy();
                            bannerView = null;
                            callback.onFailed("GDTBanner2:OnFailed");
                        }

                        @Override
                        public void onADOpenOverlay() {}

                        @Override
                        public void onADCloseOverlay() {}
                    });

                    // Loading starts before the view is added; hidden is reset so the first layout
                    // pass leaves the view visible.
                    bannerView.loadAD();

                    container.addView(bannerView);
                    hidden = false;
                    updateLayout();
                } catch (Exception e) {
                    // Any exception while creating or loading the view, such as the SDK classes
                    // failing to load, is reported as a failed banner instead of escaping the UI
                    // thread.
                    callback.onFailed("GDTBanner2:OnFailed : dex failed");
                }
            }
        });
    }

    @Override
    public void destroy()
    {
        // The teardown is only posted when a view exists; errors during removal or destroy are
        // swallowed.
        if(bannerView != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        container.removeView(bannerView);
                        bannerView.destroy();
                        bannerView = null;
                    } catch (Exception e1) {
                    }
                }
            });
        }
    }

    @Override
    public void init(String appId, String codeId)
    {
        // The given id is stored first so it stays in use when the day value for key "b" is empty.
        this.codeId = codeId;
        // a non-empty code id from the config replaces the given one
        String dayCodeId = DailyAdConfig.getInstance().getDayValue("b");
        if(!dayCodeId.equals("")) {
            this.codeId = dayCodeId;
        }
    }

    @Override
    public void setPosition(String pos, int y)
    {
        // Setting a position also unhides the banner; offsetY is a pixel margin that updateLayout
        // applies to the top or bottom.
        hidden = false;
        position = pos;
        offsetY = y;
        updateLayout();
    }

    @Override
    public void setHidden(boolean hide)
    {
        // The flag is stored first because updateLayout also reads it whenever it reapplies the
        // layout.
        hidden = hide;
        if(bannerView != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (bannerView != null) {
                        if (hide) {
                            bannerView.setVisibility(View.GONE);
                        } else {
                            bannerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}
