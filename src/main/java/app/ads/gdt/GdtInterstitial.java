/*
 * Holds an interstitial meant to follow a splash, and through reset either shows it as a popup
 * window with a five-second automatic close or restores landscape and reports the splash as
 * closed. The state field decides which: 2 with an ad shows it and moves to 3, 2 without an ad or
 * 4 ends the splash, and any other value does nothing.
 */
package app.ads.gdt;

import app.ads.base.AdEventListener;
import app.ads.base.AdHandler;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.util.Timer;
import java.util.TimerTask;

public class GdtInterstitial extends AdHandler
{
    private UnifiedInterstitialAD interstitialAd;
    private AdEventListener listener;
    private Activity activity;
    private int state;
    /**
     * Set once the close has been reported here, so the pending timer task skips closing the ad.
     */
    private boolean closed = false;


    public GdtInterstitial()
    {
        state = 0;
        closed = false;
    }

    // closes the shown ad after five seconds unless it was closed already
    private void scheduleClose()
    {
        // A new Timer is created on each call; its thread fires once after 5000 ms and posts the
        // close itself to the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                if(!closed)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(interstitialAd != null)
                            {
                                interstitialAd.close();
                            }
                        }
                    });
                }

            }
        }, 5000);
    }

    @Override
    public void onResult(String placeId, String backupId)
    {
    }

    @Override
    public void reset()
    {
        if(state == 2)
        {
            if(interstitialAd != null)
            {
                state = 3;

                scheduleClose();

                interstitialAd.showAsPopupWindow();
            } else {
                // Landscape is set back; the close event is reported on the splash's behalf.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                listener.onClose("GDTSplash:OnClose");
                closed = true;
            }
        }
        else if(state == 4)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            listener.onClose("GDTSplash:OnClose");
            closed = true;
        }
    }

}
