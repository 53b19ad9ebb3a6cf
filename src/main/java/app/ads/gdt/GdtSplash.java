/*
 * Shows a GDT splash ad in a full-screen layout added to the activity. When the splash ends, it
 * either hands control to a following GdtInterstitial or restores landscape and reports close or
 * failure. load picks the unit id; attach then builds the layout on the UI thread and fetches the
 * ad. onADLoaded decides whether a bottom image from the assets goes under the ad, and onADPresent
 * reports the show. The inherited width and height strings are passed to the interstitial's
 * onResult, and "0" in either one means no interstitial is created.
 */
package app.ads.gdt;

import app.ads.base.AdHandler;
import app.ads.base.BaseFeedAd;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnovia.ads.DailyAdConfig;
import com.ralnovia.ads.UnityBridge;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.InputStream;

public class GdtSplash extends BaseFeedAd
{
    /**
     * Full-screen layout created in attach; the dismiss and failure paths remove it and set the
     * field to null.
     */
    private LinearLayout container;
    /**
     * Set from loadSplashImage in onADLoaded, even when the channel check leaves it out of the
     * layout; null when the asset could not be loaded.
     */
    private ImageView splashImage;
    private SplashAD splashAd;
    private Activity activity;

    // the bottom splash image is not shown for channels starting with "tt" or "qtt"
    private boolean isChannelAllowed()
    {
        // Any failure reading the meta-data, including a missing meta-data bundle, leaves the
        // channel empty, which counts as allowed.
        String channelId = "";
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            channelId = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {

        }
        if (channelId == null) {
            channelId = "";
        }

        return !channelId.startsWith("tt") && !channelId.startsWith("qtt");
    }

    /**
     * Created in attach only when both width and height differ from "0"; its reset takes over once
     * the splash ends.
     */
    private AdHandler interstitial;

    @Override
    public void attach(FrameLayout layout)
    {
        activity = UnityBridge.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // The request is reported through onClick before loading starts.
                listener.onClick("gdt");
                container = new LinearLayout(activity);
                // The container fills the content area and is added on top of the existing content
                // views.
                FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
                rlp.setMargins(0, 0, 0, 0);
                activity.addContentView(container, rlp);

                try {
                    // an interstitial follows the splash when both ids are set
                    if(!width.equals("0") && !height.equals("0"))
                    {
                        interstitial = new GdtInterstitial();
                        interstitial.onResult(width, height);
                    }

                    SplashADListener splashListener = new SplashADListener()
                    {
                        @Override
                        public void onADLoaded(long expireTimestamp)
                        {
                            splashImage = loadSplashImage();
                            if(splashImage != null && isChannelAllowed())
                            {
                                int w = activity.getResources().getDisplayMetrics().widthPixels;
                                // The image height keeps a 300:1080 ratio to the screen width: a
                                // 1080 px wide screen gives 300 px, and a 720 px one gives
                                // (int)(720 * 300 / 1080) = 200 px.
                                int h = (int)(w * 300.0f / 1080.0f);

                                container.setOrientation(LinearLayout.VERTICAL);

                                // Weight 1 with zero height lets the ad layout take whatever
                                // height the image leaves.
                                LinearLayout.LayoutParams adp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
                                LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, h);
                                LinearLayout adLayout = new LinearLayout(activity);
                                container.addView(adLayout, adp);
                                container.addView(splashImage, sp);

                                // The image stays invisible until onADPresent, so it appears
                                // together with the ad.
                                splashImage.setVisibility(View.INVISIBLE);
                                splashAd.showAd(adLayout);
                            }
                            else {
                                // Without an allowed image the ad fills the whole container.
                                splashAd.showAd(container);
                            }
                        }

                        @Override
                        public void onADPresent()
                        {
                            listener.onShow("GDTSplash:OnShow");

                            if(splashImage != null) {
                                splashImage.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onADClicked()
                        {
                        }

                        @Override
                        public void onADTick(long millisUntilFinished)
                        {
                        }

                        @Override
                        public void onADExposure()
                        {

                        }

                        @Override
                        public void onADDismissed()
                        {
                            // With both ids set, the container is removed first and the
                            // interstitial's reset decides what follows; only when no interstitial
                            // exists are landscape and the close handled here.
                            if(!width.equals("0") && !height.equals("0"))
                            {
                                try {
                                    if (container != null) {
                                        container.removeAllViews();
                                        ViewParent viewParent = container.getParent();
                                        if (viewParent != null) {
                                            ((ViewGroup) viewParent).removeView(container);
                                        }
                                    }
                                    container = null;
                                } catch (Exception e1) {
                                }

                                if(interstitial != null)
                                {
                                    interstitial.reset();
                                } else {
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    listener.onClose("GDTSplash:OnClose");
                                }
                            }
                            else
                            {
                                // Landscape is set back before the close is reported.
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                listener.onClose("GDTSplash:OnClose");

                                try {
                                    if (container != null) {
                                        container.removeAllViews();
                                        ViewParent viewParent = container.getParent();
                                        if (viewParent != null) {
                                            ((ViewGroup) viewParent).removeView(container);
                                        }
                                    }
                                    container = null;
                                } catch (Exception e1) {
                                }
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError)
                        {
                            // A failure follows the same paths as a dismissal but reports onFailed
                            // with the error.
                            if(!width.equals("0") && !height.equals("0"))
                            {
                                try {
                                    if (container != null) {
                                        container.removeAllViews();
                                        ViewParent viewParent = container.getParent();
                                        if (viewParent != null) {
                                            ((ViewGroup) viewParent).removeView(container);
                                        }
                                    }
                                    container = null;
                                } catch (Exception e1) {
                                }

                                if(interstitial != null)
                                {
                                    interstitial.reset();
                                } else {
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    listener.onFailed("GDTSplash:OnFailed :" + adError);
                                }
                            }
                            else
                            {
                                try {
                                    if (container != null) {
                                        container.removeAllViews();
                                        ViewParent viewParent = container.getParent();
                                        if (viewParent != null) {
                                            ((ViewGroup) viewParent).removeView(container);
                                        }
                                    }
                                    container = null;
                                } catch (Exception e1) {
                                }

                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                listener.onFailed("GDTSplash:OnFailed :" + adError);

                            }
                        }
                    };

                    // The ad is only fetched here; showAd runs in onADLoaded, so the layout choice
                    // waits until an ad is available.
                    splashAd = new SplashAD(activity, unitId, splashListener);
                    splashAd.fetchAdOnly();
                } catch (Exception e) {
                    // If the SDK class fails to load, the container is removed and the failure is
                    // reported through onFailed.
                    splashAd = null;
                    if (container != null) {
                        ViewParent viewParent = container.getParent();
                        if (viewParent != null) {
                            ((ViewGroup) viewParent).removeView(container);
                        }
                    }
                    container = null;
                    listener.onFailed("GDTSplash:OnFailed : dex failed");
                }
            }
        });
    }

    /**
     * Must run before attach, which passes unitId to the SplashAD constructor.
     */
    @Override
    public void load(String appId, String codeId)
    {
        // The code id is the default; the day value for key "s" overrides it.
        unitId = codeId;

        String dayCodeId = DailyAdConfig.getInstance().getDayValue("s");
        if(!dayCodeId.equals("")) {
            unitId = dayCodeId;
        }
    }

    /**
     * Decodes the asset splashd.jpg into an image view scaled with FIT_XY, which stretches it to
     * the layout's size. Returns null when the asset is missing or unreadable, or when the bitmap
     * cannot be decoded.
     */
    private ImageView loadSplashImage()
    {
        ImageView iv = null;
        try {
            InputStream ins = activity.getAssets().open("splashd.jpg");
            Bitmap b = BitmapFactory.decodeStream(ins);
            ins.close();
            if (b != null) {
                iv = new ImageView(activity);
                iv.setImageBitmap(b);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception e) {
        }

        return iv;
    }

    @Override
    public void setDuration(int dur)
    {
    }
}
