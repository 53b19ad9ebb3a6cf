/*
 * Loads a batch of GDT native express ads and shows them one at a time inside a positioned frame,
 * rotating to the next one on a timer. load and show pick the code id, show asks for five ads of
 * 640 x 360 and stores them when onADLoaded fires, and setBounds fixes the on-screen box in
 * pixels. setRunning(true) then shows the next ad and starts the rotation, while setRunning(false)
 * stops it and hides the current ad. The timer task and setRunning share the object lock and the
 * index, count and running fields, each view change goes to the UI thread, and release stops the
 * timer, removes the frame and destroys the loaded views.
 */
package app.ads.gdt;

import app.ads.base.AdReporter;
import app.ads.base.BaseInterstitialAd;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralnovia.ads.DailyAdConfig;
import com.ralnovia.ads.UnityBridge;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GdtNativeExpress extends BaseInterstitialAd
{
    /**
     * Created on the first showCurrent and added to the activity's content; release removes it and
     * sets it to null, so the next showCurrent creates a new one.
     */
    private FrameLayout container;
    private AdReporter listener;
    /**
     * Filled by onADLoaded; count is its size and index is the position shown, starting at -1 so
     * the first advance lands on 0.
     */
    private List<NativeExpressADView> views;
    private NativeExpressADView currentView;
    private Activity activity;
    private int count;
    private int loadState;
    /**
     * Seconds between rotations; scheduleNext multiplies it by 1000, so the default of 4 gives
     * 4000 ms.
     */
    private int intervalSeconds = 4;
    private int index = -1;
    private Timer timer;
    private boolean running = false;
    /**
     * Box set by setBounds in pixels: the frame's width and height, its left offset and its
     * distance from the bottom of the screen. All four stay 0 until setBounds is called.
     */
    private int width = 0;
    private int height = 0;
    private int left = 0;
    private int bottom = 0;

    // rotates to the next loaded ad every intervalSeconds while running
    private void scheduleNext()
    {
        // Any pending timer is cancelled first, so a second call replaces the pending rotation
        // instead of adding another.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        final TimerTask t = new TimerTask() {
            @Override
            public void run()
            {
                // Holds the same lock as setRunning, so a stop cannot come between the check of
                // running and the next schedule.
                synchronized (GdtNativeExpress.this) {
                    // The timer has fired and is finished, so it is cancelled, which ends its
                    // thread, before the next one is created.
                    cancelTimer();

                    // With count 3 the index goes 0, 1, 2 and then wraps back to 0.
                    if(running) {
                        index += 1;
                        if (index >= count) {
                            index = 0;
                        }
                        showCurrent();
                        scheduleNext();
                    }
                }
            }
        };

        // This is a one-shot schedule and each firing schedules the next, so the chain ends when
        // running is false at fire time or cancelTimer runs.
        timer.schedule(t, intervalSeconds * 1000);
    }

    /**
     * On the UI thread, lays out the frame, hides the previous ad, moves views.get(index) into the
     * frame and renders it at the bounds size. Exceptions, including those raised when no views
     * are loaded, are only logged under the tag "unity".
     */
    private void showCurrent()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    if (container == null) {
                        container = new FrameLayout(activity);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                        activity.addContentView(container, layoutParams);
                    }

                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    // Real metrics include the system bars, so the margins below are measured
                    // against the full display size.
                    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;

                    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(width, height, Gravity.LEFT);
                    // The frame is placed from the bottom-left. On a display reporting 1920 x
                    // 1080, with left 40, bottom 20, width 600 and height 200, the margins are
                    // left 40, top 1080 - 20 - 200 = 860, right 1920 - 600 - 40 = 1280 and bottom
                    // 20.
                    containerParams.setMargins(left, (screenHeight - bottom) - height, screenWidth - width - left, bottom);
                    containerParams.bottomMargin = bottom;
                    containerParams.topMargin = (screenHeight - bottom) - height;
                    container.setLayoutParams(containerParams);
                    if (currentView != null) {
                        currentView.setVisibility(View.INVISIBLE);
                    }
                    currentView = views.get(index);

                    // A view shown earlier in the rotation is detached from its old parent first,
                    // because an Android view can have only one parent.
                    ViewParent parent = currentView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(currentView);
                    }

                    // the ad size is given in dp
                    float density = dm.density;

                    // Pixels become dp, rounded to nearest: width 600 at density 2.0 gives
                    // (int)(300 + 0.5) = 300 dp, and 601 gives (int)(300.5 + 0.5) = 301.
                    int dpWidth = (int) (width / density + 0.5f);
                    int dpHeight = (int) (height / density + 0.5f);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    currentView.setLayoutParams(layoutParams);
                    currentView.setVisibility(View.VISIBLE);
                    container.addView(currentView, layoutParams);
                    // The ad size is set after the view is attached and before render, so
                    // rendering uses the current bounds.
                    currentView.setAdSize(new ADSize(dpWidth, dpHeight));
                    currentView.render();
                } catch (Exception e) {
                    Log.i("unity", e.toString());
                }
            }
        });
    }

    /**
     * Cancels and drops the current timer, and does nothing when none is pending.
     */
    private void cancelTimer()
    {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only starts loading; nothing is displayed until setRunning(true). The reporter must already
     * be set through setReporter, since both the ready and failure paths report through it.
     */
    @Override
    public void show(FrameLayout container)
    {
        String dayCodeId = DailyAdConfig.getInstance().getDayValue("n");
        if(!dayCodeId.equals("")) {
            codeId = dayCodeId;
        }

        activity = UnityBridge.getInstance().getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // loadState, views and count are written from SDK callbacks, while the
                    // rotation reads views on the UI thread.
                    loadState = 1;
                    NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(640, 360), codeId, new NativeExpressAD.NativeExpressADListener() {
                        @Override
                        public void onADLoaded(final List<NativeExpressADView> adList) {
                            views = adList;
                            count = views.size();
                            loadState = 2;
                            listener.reportWithExtra("GDTNativeView:OnReady", "android", codeId, position);
                        }

                        @Override
                        public void onRenderSuccess(NativeExpressADView adView) {
                        }

                        @Override
                        public void onRenderFail(NativeExpressADView adView) {
                        }

                        @Override
                        public void onADExposure(NativeExpressADView adView) {
                        }

                        @Override
                        public void onADClicked(NativeExpressADView adView) {
                        }

                        @Override
                        public void onADClosed(NativeExpressADView adView) {

                        }

                        @Override
                        public void onADLeftApplication(NativeExpressADView adView) {
                        }

                        @Override
                        public void onADOpenOverlay(NativeExpressADView adView) {
                        }

                        @Override
                        public void onADCloseOverlay(NativeExpressADView adView) {
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            listener.report("GDTNativeView:OnFailed", codeId, position);
                        }
                    });
                    // Requests five ads in one call; count then follows the size of the list
                    // passed to onADLoaded.
                    nativeExpressAD.loadAD(5);
                } catch (Exception e) {
                    listener.report("GDTNativeView:OnFailed is null ", codeId, position);
                    currentView = null;
                }
            }
        });
    }

    @Override
    public void setReporter(AdReporter reporter)
    {
        this.listener = reporter;
    }

    /**
     * Stores pixel bounds only; they take effect the next time showCurrent runs, on the next
     * rotation or setRunning(true).
     */
    public void setBounds(int l, int b, int w, int h)
    {

        left = l;
        bottom = b;
        width = w;
        height = h;
    }

    /**
     * The day value under key "n" replaces the given code id when it is non-empty, and show checks
     * it again before loading.
     */
    @Override
    public void load(String appId, String codeId, String position)
    {
        this.codeId = codeId;
        this.position = position;

        String dayCodeId = DailyAdConfig.getInstance().getDayValue("n");

        if(!dayCodeId.equals("")) {
            this.codeId = dayCodeId;
        }
    }

    /**
     * Synchronized with the timer task. Starting advances the index by one, shows that ad at once
     * and schedules the next rotation, so a repeated start skips ahead again. Stopping cancels the
     * timer and hides the current view without removing it; both paths need the activity set by
     * show.
     */
    public synchronized void setRunning(boolean state)
    {
        running = state;
        if(state) {
            index += 1;
            if (index >= count) {
                index = 0;
            }
            showCurrent();
            scheduleNext();
        } else {
            cancelTimer();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if(currentView != null) {
                        try {
                            currentView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * The timer is cancelled and currentView dropped on the calling thread, while removal and
     * destruction happen on the UI thread; errors while destroying views are ignored.
     */
    @Override
    public void release()
    {
        cancelTimer();
        currentView = null;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    container.removeAllViews();
                    ViewParent viewParent = container.getParent();
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeView(container);
                    }
                }
                container = null;
                try {
                    if (views != null) {
                        // i runs from 1 to count and views.get(i - 1) is destroyed, so each of the
                        // count loaded views is destroyed once before the list is emptied.
                        for (int i = 1; i <= count; i++) {
                            int adIndex = i - 1;
                            views.get(adIndex).destroy();
                        }
                        views.clear();
                        views = null;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
