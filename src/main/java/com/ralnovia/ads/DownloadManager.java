/*
 * Connects the Unity game to the PushAar library, with each public method taking the library
 * singleton lazily and forwarding one request. fetchHomeIcons also initialises the library once
 * with the channel from manifest meta-data. It then requests icon resources and sends them to
 * Unity as JSON, addressed to the object name given through setChannel.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gq.hp.downloadlib.GetResResult;
import com.gq.hp.downloadlib.PushAar;

public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    private PushAar pushAar;

    public static DownloadManager getInstance() {
        return instance;
    }

    private boolean initialized = false;
    private String channel;

    private DownloadManager() {

    }

    public void reenter() {
        Activity activity = UnityBridge.getInstance().getActivity();
        if (pushAar == null) {
            pushAar = PushAar.getInstance();
        }
        pushAar.reEnter(activity);
    }


    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Index 1 calls turnToGamePage, 2 calls turnToXcx(0), 3 and 4 start downloads 0 and 1; any
     * other index does nothing.
     */
    public void handleAction(int index) {
        if (pushAar == null) {
            pushAar = PushAar.getInstance();
        }
        if (index == 1) {
            pushAar.turnToGamePage();
        }
        else if (index == 2) {
            pushAar.turnToXcx(0);
        }
        else if (index == 3) {
            pushAar.startDownload(0);
        }
        else if (index == 4) {
            pushAar.startDownload(1);
        }
    }


    public void fetchHomeIcons(String left0Switch, String left1Switch, String left2Switch, String left3Switch) {
        Activity activity = UnityBridge.getInstance().getActivity();

        if (pushAar == null) {
            pushAar = PushAar.getInstance();
        }

        // The flag is set after init, so a failed lookup is tried again on the next call.
        if (initialized == false) {
            try {
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                // metaData missing throws, leaving pushAar uninitialised, so there is nothing to
                // fetch.
                String channel = appInfo.metaData.getString("UMENG_CHANNEL");
                pushAar.init(activity, channel);
                initialized = true;
            }
            catch (Exception e) {
                return;
            }
        }
        // Inside this callback, channel is the field from setChannel, since the meta-data channel
        // is a local of the try block. A fail result sends nothing to Unity.
        pushAar.getResource(new GetResResult() {
            @Override
            public void success(String[] result) {
                String lefttop1Url = result[2];
                String  lefttop3Url = "";
                String lefttop4Url = "";
                if (!result[0].equals("") && result[0].contains("||")) {
                    // result[0] carries slots three and four joined by "||", so "a||b" gives "a"
                    // and "b". The -1 limit keeps an empty trailing part, so "a||" gives "a" and
                    // "". Without "||" the whole string fills slot three.
                    String temp[] = result[0].split("\\|\\|", -1);
                    lefttop3Url = temp[0];
                    lefttop4Url = temp[1];
                }
                else {
                    lefttop3Url = result[0];
                }

                String lefttop2Url = "";
                if (!result[1].equals("") && result[1].contains("||")) {
                    // Only the part before the first "||" fills slot two, so "c||d" gives "c".
                    lefttop2Url = result[1].split("\\|\\|")[0];
                }
                else {
                    lefttop2Url = result[1];
                }

                // A switch equal to "0" blanks its slot, and any other switch keeps the URL.
                // Values are concatenated into the JSON text as they are.
                String json = "{\"lefttop1Sprite\":\"" + (left0Switch.equals("0") ? "" : lefttop1Url) +  "\",\"lefttop2Sprite\":\"" + (left1Switch.equals("0") ? "" : lefttop2Url) +  "\",\"lefttop3Sprite\":\"" + (left2Switch.equals("0") ? "" : lefttop3Url) + "\",\"lefttop4Sprite\":\"" + (left3Switch.equals("0") ? "" : lefttop4Url) + "\"}";
                UnityBridge.getInstance().sendMessage(channel, "onChangeHomeIcon", json);
            }

            @Override
            public void fail(String s) {
            }
        });
    }


    public void destroy() {
        if (pushAar == null) {
            pushAar = PushAar.getInstance();
        }
        pushAar.destroy();
    }

    public String queryDownloadState(int index) {
        if (pushAar == null) {
            pushAar = PushAar.getInstance();
        }
        return pushAar.getDownloadState(index);
    }

    public void openWeChat(String path, int type) {
        if (pushAar == null) {
            pushAar = PushAar.getInstance();
        }

        pushAar.turnToWeChat(path, type);
    }
}
