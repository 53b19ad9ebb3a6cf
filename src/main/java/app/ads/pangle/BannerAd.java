/*
 * Shows a single native express banner from the open ad SDK on top of the activity obtained from
 * the bridge, and reports its events through an AdReporter. show() requests one ad on the UI
 * thread and keeps it in expressAd. setVisible(true) then puts the ad's view into a FrameLayout
 * laid over the content, placed by the setPosition values, and renders it. setVisible(false) hides
 * the banner without detaching it, and release() removes the container and destroys the ad.
 * setReporter must come before show(), and show() before setVisible or release(), because the
 * callbacks use listener and every later UI step uses the activity that show() assigns.
 */
package app.ads.pangle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.ads.base.AdReporter;
import app.ads.base.BaseInterstitialAd;

import com.ralnovia.ads.DailyAdConfigBackup;
import com.ralnovia.ads.UnityBridge;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;
import java.util.Timer;

public class BannerAd extends BaseInterstitialAd {
    /**
     * Only stopped and cleared by cancelTimer(); no code here creates it.
     */
    private Timer timer;
    /**
     * Created lazily by showBanner() and reused until release() sets it back to null.
     */
    private FrameLayout container;
    private Activity activity;
    private TTNativeExpressAd expressAd;
    private AdReporter listener;
    /**
     * Set to 1 when a request starts and to 2 once a non-empty ad list arrives.
     */
    private int state;
    /**
     * Static, so every BannerAd shares the last width and height passed to setPosition.
     */
    public static int adHeight;
    public static int adWidth;
    /**
     * Size passed to setExpressViewAcceptedSize in each request. It is separate from the on-screen
     * pixel size in adWidth/adHeight.
     */
    private int acceptedHeight = 180;
    private int acceptedWidth = 320;
    private int marginLeft = 0;
    private int marginBottom = 0;

    /**
     * All four values are used directly as pixel layout sizes and margins in showBanner(), so call
     * this before setVisible(true).
     */
    public void setPosition(int left,int bottom,int width,int height){
        marginLeft = left;
        marginBottom = bottom;
        adWidth = width;
        adHeight = height;
    }

    @Override
    public void load(String appId,String codeId,String position){
        // A non-empty daily value under "n" replaces the code id. The position is only passed
        // along to reports.
        this.codeId = codeId;
        this.position = position;
        String dayCodeId = DailyAdConfigBackup.getInstance().getDayValue("n");
        // equals is called on the returned value, so getDayValue has to return a non-null string
        // here.
        if(!dayCodeId.equals("")){
            this.codeId = dayCodeId;
        }
    }

    private void cancelTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Rebuilds the banner placement on each call: it sizes the shared container, moves the ad view
     * into it and renders it again.
     */
    private void showBanner(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The container is added over the content only once; later calls only replace
                    // its layout params.
                    if(container == null){
                        container = new FrameLayout(activity);
                        activity.addContentView(container,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dis = new DisplayMetrics();
                    // Real metrics include the system bars, so marginBottom is measured from the
                    // physical bottom edge of the screen.
                    wm.getDefaultDisplay().getRealMetrics(dis);
                    int w = dis.widthPixels;
                    int h = dis.heightPixels;

                    // place the banner at the configured left/bottom offset
                    FrameLayout.LayoutParams pms = new FrameLayout.LayoutParams(adWidth,adHeight, Gravity.LEFT);
                    // The top margin pushes the box down so its bottom sits marginBottom above the
                    // screen edge. Example: on a 1080x2340 screen with a 1080x150 banner at left 0
                    // and bottom 0, the top margin is 2340-0-150 = 2190 and the right margin is
                    // 1080-1080-0 = 0.
                    pms.setMargins(marginLeft,h - marginBottom - adHeight,w - adWidth - marginLeft,marginBottom);
                    container.setLayoutParams(pms);

                    container.setBackgroundColor(Color.rgb(255,255,255));
                    // The white background stays fully transparent until onAdShow makes it opaque,
                    // so an empty box never shows.
                    container.getBackground().setAlpha(0);

                    if(expressAd != null)
                        expressAd.getExpressAdView().setVisibility(View.INVISIBLE);

                    // A view can have only one parent, so the ad view is detached from its
                    // previous container before addView, which would throw otherwise.
                    ViewGroup parent = (ViewGroup)expressAd.getExpressAdView().getParent();
                    if(parent != null){
                        parent.removeView(expressAd.getExpressAdView());
                    }

                    FrameLayout.LayoutParams pms1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    expressAd.getExpressAdView().setLayoutParams(pms1);
                    expressAd.getExpressAdView().setVisibility(View.VISIBLE);
                    container.addView(expressAd.getExpressAdView(),pms1);
                    // Rendering triggers the interaction listener, where onAdShow and onRenderFail
                    // switch the background alpha.
                    expressAd.render();

                }catch (Exception e){
                    // Any exception in the placement steps is only logged under the "unity" tag.
                    Log.i("unity",e.toString());
                }
            }
        });
    }

    @Override
    public void show(FrameLayout rootView) {
        // The daily value is read again here, so a change made after load() still reaches the
        // request.
        String dayCodeId = DailyAdConfigBackup.getInstance().getDayValue("n");
        if(!dayCodeId.equals("")){
            codeId = dayCodeId;
        }

        // show() is the only method that assigns activity.
        activity = UnityBridge.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
                try{
                    state = 1;

                    // setAdCount(1) asks for one ad, and only list.get(0) is used.
                    adNative.loadNativeExpressAd(new AdSlot.Builder()
                            .setCodeId(codeId)
                            .setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(acceptedWidth, acceptedHeight)
                            .setImageAcceptedSize(640, 360)
                            .setAdCount(1)
                            .build(), new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            // A failed request reports OnFailed and leaves state at 1.
                            listener.report("TTNativeView:OnFailed",codeId,position);
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                            if (list == null || list.size() == 0)
                            {
                                listener.report("TTNativeView:OnFailed",codeId,position);
                                return;
                            }
                            // State becomes 2 and OnReady is reported before the listeners are
                            // attached to the new ad.
                            state = 2;
                            listener.reportWithExtra("TTNativeView:OnReady","android",codeId,position);
                            expressAd = list.get(0);
                            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {

                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    // The container can still be null if the ad shows before
                                    // setVisible(true) has run.
                                    if(container != null){
                                        container.getBackground().setAlpha(255);
                                    }
                                }

                                @Override
                                public void onRenderFail(View view, String message, int code) {
                                    if(container != null)
                                        container.getBackground().setAlpha(0);
                                }

                                @Override
                                public void onRenderSuccess(View view, float v, float v1) {

                                }
                            });
                            // Choosing any dislike option removes the whole banner through
                            // release().
                            expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int i, String s, boolean b) {
                                    release();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onShow() {

                                }
                            });
                        }
                    });

                }catch (Exception e){
                    // Covers exceptions thrown while building or sending the request: the box goes
                    // transparent, a failure is reported and the held ad is dropped.
                    if(container != null)
                        container.getBackground().setAlpha(0);
                    listener.report("TTNativeView:OnFailed is null ",codeId,position);
                    expressAd = null;
                }
            }
        });
    }

    @Override
    public void setReporter(AdReporter listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        cancelTimer();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(container != null){
                    container.removeAllViews();
                    ViewGroup parent = (ViewGroup)container.getParent();
                    if(parent != null)
                        parent.removeView(container);
                }
                // Nulling both fields makes the next showBanner() create a fresh container, and
                // stops later calls from reaching a destroyed ad.
                container = null;
                if(expressAd != null)
                    expressAd.destroy();
                expressAd = null;
            }
        });
    }

    /**
     * true re-runs the full placement and render in showBanner(). false only hides: the container
     * stays attached and keeps its place, so showing it again needs no new request.
     */
    public void setVisible(boolean v){

        if(v){
            showBanner();
        }
        else {
            cancelTimer();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(container != null){
                        container.getBackground().setAlpha(0);
                    }

                    if(expressAd != null)
                    {
                        // Exceptions from reading or hiding the ad view are ignored.
                        try{
                            expressAd.getExpressAdView().setVisibility(View.INVISIBLE);
                        }catch (Exception e){

                        }

                    }
                }
            });
        }
    }
}
