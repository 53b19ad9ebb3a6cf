/*
 * Shows a splash ad full screen over the bridge's activity. load() picks the code id and attach()
 * does the rest on the UI thread: it adds a LinearLayout, requests a splash ad and puts the ad's
 * view into that layout. Unless the channel check rules it out, the bundled image "splashd.jpg"
 * goes beneath the ad as a footer. On each failure, skip or time-over, the layout is removed, the
 * listener is told, and in most of these paths the requested orientation is set to landscape.
 * listener must be set before attach(), and load() must run first so unitId is set.
 */
package app.ads.pangle;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ads.base.BaseFeedAd;

import com.ralnovia.ads.AppIDCenter;
import com.ralnovia.ads.DailyAdConfigBackup;
import com.ralnovia.ads.UnityBridge;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.io.InputStream;

public class SplashAd extends BaseFeedAd {
    private Activity activity;
    private LinearLayout container;
    private TTSplashAd splashAd;

    public SplashAd() {
        super();
    }

    /**
     * Reads the string meta-data "UMENG_CHANNEL". Any exception, such as missing meta-data, leaves
     * the channel empty, so the result is true. It returns false only for channels starting with
     * "tt" or "qtt"; "qtt" needs its own check because it does not start with "tt".
     */
    private boolean isNotToutiaoChannel() {
        String channel = "";
        try {
            channel = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL", "");
        }catch (Exception e){

        }
        return !channel.startsWith("tt") && !channel.startsWith("qtt");
    }

    @Override
    public void setDuration(int du){

    }

    @Override
    public void load(String appId,String codeId){
        // The daily value under "s" replaces the given code id when it is non-empty.
        this.unitId = codeId;
        String dayCodeId = DailyAdConfigBackup.getInstance().getDayValue("s");
        if(!dayCodeId.equals("")){
            unitId = dayCodeId;
        }
    }

    @Override
    public void attach(FrameLayout rootView) {
        activity = UnityBridge.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fixed "gdt" onClick call is made before the container is added or the
                // request is sent.
                listener.onClick("gdt");
                container = new LinearLayout(activity);
                // The layout covers the whole content area, so the ad sits over the game until the
                // layout is removed.
                FrameLayout.LayoutParams containerPms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.TOP);
                containerPms.setMargins(0,0,0,0);
                activity.addContentView(container,containerPms);

                TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
                try{
                    // The 2000 after the listener is the SDK's load timeout in milliseconds; when
                    // it runs out, onTimeout is called.
                    adNative.loadSplashAd(new AdSlot.Builder()
                            .setCodeId(unitId)
                            .setSupportDeepLink(true)
                            .setSplashButtonType(AppIDCenter.getSplashButtonType())
                            .setImageAcceptedSize(1080, 1920)
                            .build(), new TTAdNative.SplashAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            // On error and timeout the layout is detached but the field keeps it.
                            if(container != null && container.getParent() != null)
                                ((ViewGroup)container.getParent()).removeView(container);
                            // Landscape is requested again after each failure, skip and time-over.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            listener.onFailed("TTSplash:OnFailed :" + message);
                        }

                        @Override
                        public void onTimeout() {
                            if(container != null && container.getParent() != null)
                                ((ViewGroup)container.getParent()).removeView(container);
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            listener.onFailed("TTSplash:OnFailed : onTimeout");
                        }

                        @Override
                        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                            // A null ad is handled like a load error.
                            if(ttSplashAd == null){
                                if(container != null && container.getParent() != null)
                                    ((ViewGroup)container.getParent()).removeView(container);
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                listener.onFailed("TTSplash:OnFailed :");
                                return;
                            }
                            splashAd = ttSplashAd;

                            View adView = ttSplashAd.getSplashView();
                            // Null when the asset cannot be opened or decoded; in that case the ad
                            // is shown alone.
                            ImageView imageView = loadFallbackImage();

                            // show the bundled image as a footer below the ad, sized for a 1080px wide screen
                            if(imageView != null && isNotToutiaoChannel()){
                                int totalWidth = activity.getResources().getDisplayMetrics().widthPixels;
                                // The footer height keeps a 1080:300 ratio with the screen width.
                                // Example: 1080 px wide gives 300 px, 720 px wide gives 200 px.
                                int showHeight = (int) (totalWidth * 300f / 1080f);
                                container.setOrientation(LinearLayout.VERTICAL);
                                // Height 0 with weight 1 makes the ad fill whatever height the
                                // footer leaves.
                                LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1);
                                LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,showHeight);

                                container.addView(adView,adParams);
                                container.addView(imageView,logoParams);
                            }
                            else {
                                // Without the footer, the ad view fills the layout on its own.
                                container.addView(adView);
                            }

                            ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {

                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    listener.onShow("TTSplash:OnShow");
                                }

                                @Override
                                public void onAdSkip() {
                                    // Skip and time-over take the same steps: landscape, a close
                                    // report, then removal of the layout and its views. Exceptions
                                    // during removal are ignored.
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    listener.onClose("TSplash:onAdSkip");
                                    try{
                                        if(container != null){
                                            container.removeAllViews();
                                            ViewGroup parent = (ViewGroup)container.getParent();
                                            if(parent != null)
                                                parent.removeView(container);
                                        }
                                        container = null;
                                    }catch (Exception e){

                                    }
                                }

                                @Override
                                public void onAdTimeOver() {
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    listener.onClose("TTSplash:onAdTimeOver");
                                    try{
                                        if(container != null){
                                            container.removeAllViews();
                                            ViewGroup parent = (ViewGroup)container.getParent();
                                            if(parent != null)
                                                parent.removeView(container);
                                        }
                                        container = null;
                                    }catch (Exception e){

                                    }
                                }
                            });
                        }
                    }, 2000);
                }catch (Exception e){
                    // Handles exceptions thrown while sending the request. Unlike the error
                    // callbacks, this path leaves the orientation unchanged and nulls the
                    // container.
                    splashAd = null;
                    if(container != null){
                        ViewGroup parent = (ViewGroup)container.getParent();
                        if(parent != null)
                            parent.removeView(container);
                    }
                    container = null;
                    listener.onFailed("TTSplash:OnFailed : dex failed");
                }

            }
        });
    }

    /**
     * Builds an ImageView from the "splashd.jpg" asset, or returns null if the asset is missing,
     * cannot be decoded or throws.
     */
    private ImageView loadFallbackImage(){
        Bitmap bitmap = null;
        ImageView imageView = null;
        try{
            InputStream is = activity.getAssets().open("splashd.jpg");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            if(bitmap != null){
                imageView = new ImageView(activity);
                imageView.setImageBitmap(bitmap);
                // FIT_XY stretches the image to fill the footer's full width and computed height,
                // whatever the image's own aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }catch (Exception e){

        }
        return imageView;
    }
}
