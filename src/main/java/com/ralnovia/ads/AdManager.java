/*
 * Connects a Unity scene to ad wrappers through one singleton. init, reached via startAds, reads
 * the app's channel and version on the UI thread and then calls loadRemoteConfig, which hands
 * remote config strings to parsers: parseAdConfig first fills the shared adIds map with ids and
 * "_on" flags, then each slot parser overrides ids for the channel, takes version-matched or
 * default weights and zeroes sources flagged "0". Splash, banner and exit native get one source
 * from pickChannel; video, full video and interstitial weights go to AdWeights. The show methods
 * build ads from those codes and adIds, attach them to adContainer and relay callbacks to Unity.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.ads.base.AdEventListener;
import app.ads.base.AdReporter;
import app.ads.base.BannerListener;
import app.ads.base.BaseBannerAd;
import app.ads.base.BaseFeedAd;
import app.ads.base.BaseInterstitialAd;
import app.ads.base.BaseVideoAd;
import app.ads.base.VideoAdListener;
import app.ads.gdt.GdtBanner;
import app.ads.gdt.GdtNativeExpress;
import app.ads.gdt.GdtRewardVideo;
import app.ads.gdt.GdtSplash;
import app.ads.kuaishou.KsFullVideoAd;
import app.ads.pangle.BannerAd;
import app.ads.pangle.PangleBannerAd;
import app.ads.pangle.PangleFullVideoAd;
import app.ads.pangle.RewardAd;
import app.ads.pangle.SplashAd;

import com.umeng.cconfig.UMRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all ad state in one instance shared by callers, SDK callbacks and the banner retry; no
 * field is guarded by a lock, and the banner retry posts its work to the UI thread before touching
 * them.
 */
public class AdManager {

    /**
     * Pending one-shot banner retry. scheduleBannerRestart cancels the old timer before making a
     * new one, and showBanner and reset cancel it too, so at most one retry waits at a time.
     */
    private Timer timer;
    /**
     * Built eagerly during class initialization; the private constructor keeps getInstance the
     * only way to reach it.
     */
    private static final AdManager instance = new AdManager();
    /**
     * Only written to the log by init.
     */
    private String sdkVersion = "611";
    /**
     * Filled by init from a throwaway WebView's settings; stays null if that read throws.
     */
    private String userAgent;
    /**
     * Full-screen overlay added to the activity once, inside init's UI-thread task; splash, banner
     * and exit native ads are attached to it, so the show methods rely on that task having run.
     */
    private FrameLayout adContainer = null;
    /**
     * Name of the Unity GameObject that receives every message sent from this class; set from
     * init's first argument, which startAds fills with its own channel argument.
     */
    private String unityObject;
    /**
     * Key into every per-channel config object and the text matched against "extrac" lists. The
     * default holds until init copies the UMENG_CHANNEL manifest meta-data value in.
     */
    private String channel = "testad";
    /**
     * Matched by substring against each "version" and "extra" field, so an appVersion of "1.0"
     * also matches a field holding "1.0.0". Replaced by the package versionName in init.
     */
    private String appVersion = "1.0.0";

    /**
     * Flat store of ids and switches from remote config. Keys are the slot name plus a suffix:
     * "_app_id", "_id", "_on", an optional "_id2", and for native slots "_exit_app_id",
     * "_exit_id", "_exit_on"; for example the banner unit id for source gdt sits under
     * "gdt_banner_id". The slot parsers overwrite entries first written by parseAdConfig.
     */
    private HashMap<String, String> adIds = new HashMap<String, String>();
    /**
     * Banner lifecycle. NONE means showBanner may build a new banner; any other value makes
     * showBanner only reposition the existing one. onBannerState turns FAIL into NONE at once.
     */
    public AdState bannerState = AdState.NONE;

    /**
     * Current splash ad; onSplashState drops it on fail or close.
     */
    private BaseFeedAd splashAd;
    /**
     * Current banner; cleared by a failure, a close, destroyBanner and reset.
     */
    private BaseBannerAd bannerAd;
    /**
     * Current exit native ad; showNative releases the previous one before building another, and
     * the reporter releases it when the ad reports through report().
     */
    private BaseInterstitialAd nativeAd;

    /**
     * Banner source chosen by setBannerType: 0 none, 1 gdt, 2 bd, 3 oppo, 4 gdt2, 5 tt.
     */
    private int bannerType = 0;
    /**
     * Splash source chosen by setSplashType: 0 none, 1 gdt, 2 bd, 3 oppo, 4 tt.
     */
    private int splashType = 0;
    /**
     * Exit native source chosen by setNativeType: 0 none, 1 gdt, 2 bd, 3 tt; the value also
     * decides which class the casts in hideExitNative and setNativeSizes expect.
     */
    private int nativeType = 0;

    /**
     * Last position and offset given to showBanner, reused when scheduleBannerRestart rebuilds the
     * banner.
     */
    private String bannerPosition = "TOP";
    private int bannerOffset = 0;

    /**
     * When true, the type and weight setters zero their fields, or skip AdWeights, and return
     * before applying anything.
     */
    private boolean disabled = false;

    /**
     * Rewarded-video weight for source tt as set by setVideoWeights; loadVideoAds loads a tt ad
     * only when it is above zero.
     */
    public int ttVideoCount = 0;
    public int unusedVideoCount = 0;

    /**
     * Same role as ttVideoCount for source gdt.
     */
    public int gdtVideoCount = 0;

    /**
     * Rewarded-video ads per source; videoAd is the one showVideo last picked and the only one
     * reset() clears.
     */
    public BaseVideoAd ttVideoAd = null, ttVideoBackupAd = null, gdtVideoAd = null, videoAd;

    /**
     * Full-video weights per source, set by setFullVideoWeights; loadFullVideoAds builds an ad
     * only for a positive count.
     */
    public int ttFullVideoCount = 0;
    public int ksFullVideoCount = 0;

    /**
     * Full-video ads per source; fullVideoAd is the one showFullVideo last picked.
     */
    public BaseVideoAd ttFullVideoAd = null, ksFullVideoAd = null, fullVideoAd;

    private AdManager() {
    }

    /**
     * Returns the eager instance; calls such as AdManager.getInstance().parseAdConfig inside this
     * class reach the same object as this.
     */
    public static AdManager getInstance() {

        return instance;
    }

    // Retries the banner 10 seconds after a failed load.
    private void scheduleBannerRestart() {

        // Cancelling first drops a retry still waiting, so two failures in a row leave one pending
        // retry, timed from the latest failure.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Captured now because the timer task runs later on the Timer's own background thread and
        // needs the activity to post back to the UI thread.
        final Activity activity = UnityBridge.getInstance().getActivity();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The retry goes to the UI thread, where the other banner calls change the same
                // fields.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the check so a new failure inside showBanner can schedule
                        // a fresh timer.
                        timer = null;
                        // The retry only rebuilds when nothing has brought a banner back in the
                        // meantime and a source is still picked; after reset, bannerType is 0 and
                        // this check fails.
                        if (bannerState == AdState.NONE && bannerAd == null && bannerType != 0) {
                            // Logs the retry with the banner type code, e.g. "5" for source tt.
                            SplashAdManager.getInstance().logEvent(activity, "BANNER_RESTART", "" + bannerType);
                            Log.i("unity", "auto showBanner " + bannerType);
                            // Reuses the stored position and offset; a new failure inside this
                            // call schedules the next retry, so retries repeat every 10 seconds
                            // while loads keep failing.
                            showBanner(bannerPosition, bannerOffset);
                        }
                    }
                });
            }
        };
        // One-shot delay of 10000 ms; this Timer is not reused, a later failure makes a new one.
        timer.schedule(timerTask, 10000);
    }

    /**
     * Copies app_id, id and on from the sub-object named key into adIds. A missing field stops the
     * copy at that field and the exception is swallowed: with "on" absent, key_app_id and key_id
     * are stored but key_on is not, and the slot parsers then treat the source as switched on,
     * since they zero a weight only when the flag exists and equals "0".
     */
    public void putAdConfig(String key, JSONObject adjson) {
        try {
            JSONObject jsonObject = adjson.getJSONObject(key);
            adIds.put(key + "_app_id", jsonObject.getString("app_id"));
            adIds.put(key + "_id", jsonObject.getString("id"));
            adIds.put(key + "_on", jsonObject.getString("on"));
        } catch (JSONException e) {

        }
    }

    /**
     * Fills adIds from the main "ad" config; returns false when there is no config or the JSON
     * cannot be parsed, and true otherwise, even when some slots were skipped inside putAdConfig.
     */
    public boolean parseAdConfig(String Config) {

        // null, "0" and empty values mean no ad config; adIds keeps what it held before.
        if (Config == "" || Config == null || Config.equals("0") || Config.equals("")) {
            return false;

        } else {
            try {
                // A malformed string throws here and returns false with adIds untouched; failures
                // further down stop the remaining keys but keep those already copied.
                JSONObject json = new JSONObject(Config);

                // Each known slot is copied only when present, so entries from an earlier call
                // stay for slots that are now absent.
                if (json.has("baidu_banner")) {
                    putAdConfig("baidu_banner", json);
                }
                if (json.has("baidu_splash")) {
                    putAdConfig("baidu_splash", json);
                }
                if (json.has("gdt_banner")) {
                    putAdConfig("gdt_banner", json);
                }
                if (json.has("gdt2_banner")) {
                    putAdConfig("gdt2_banner", json);
                }
                if (json.has("gdt_splash")) {
                    putAdConfig("gdt_splash", json);
                }
                // Native slots keep only their "exit" sub-object, stored under "<slot>_exit_..."
                // keys. Unlike putAdConfig, a missing field here escapes to the outer catch: a
                // baidu_native exit without "on" ends parsing before gdt_native and every later
                // slot, and the method returns false.
                if (json.has("baidu_native")) {
                    // 插入exit
                    JSONObject native_json = json.getJSONObject("baidu_native");
                    if (native_json.has("exit")) {
                        JSONObject jsonObject = native_json.getJSONObject("exit");
                        adIds.put("baidu_native" + "_exit_app_id", jsonObject.getString("app_id"));
                        adIds.put("baidu_native" + "_exit_id", jsonObject.getString("id"));
                        adIds.put("baidu_native" + "_exit_on", jsonObject.getString("on"));
                    }
                }
                // Same exit handling as baidu_native; these are the ids showNative reads for
                // nativeType 1.
                if (json.has("gdt_native")) {
                    // 插入exit
                    JSONObject gdt_json = json.getJSONObject("gdt_native");
                    if (gdt_json.has("exit")) {
                        JSONObject jsonObject = gdt_json.getJSONObject("exit");
                        adIds.put("gdt_native" + "_exit_app_id", jsonObject.getString("app_id"));
                        adIds.put("gdt_native" + "_exit_id", jsonObject.getString("id"));
                        adIds.put("gdt_native" + "_exit_on", jsonObject.getString("on"));
                    }
                }
                if (json.has("oppo_splash")) {
                    putAdConfig("oppo_splash", json);
                }
                if (json.has("oppo_banner")) {
                    putAdConfig("oppo_banner", json);
                }
                if (json.has("gdt_inter")) {
                    putAdConfig("gdt_inter", json);
                }
                if (json.has("tt_inter")) {
                    putAdConfig("tt_inter", json);
                }
                if (json.has("tt_banner")) {
                    putAdConfig("tt_banner", json);
                }
                if (json.has("tt_splash")) {
                    putAdConfig("tt_splash", json);
                }
                // These exit ids feed showNative for nativeType 3.
                if (json.has("tt_native")) {
                    // 插入exit
                    JSONObject native_json = json.getJSONObject("tt_native");
                    if (native_json.has("exit")) {
                        JSONObject jsonObject = native_json.getJSONObject("exit");
                        adIds.put("tt_native" + "_exit_app_id", jsonObject.getString("app_id"));
                        adIds.put("tt_native" + "_exit_id", jsonObject.getString("id"));
                        adIds.put("tt_native" + "_exit_on", jsonObject.getString("on"));
                    }
                }
                // Video and full-video slots use putAdConfigWithId2 so a second unit id reaches
                // loadVideoAds and loadFullVideoAds.
                if (json.has("tt_video")) {
                    putAdConfigWithId2("tt_video", json);
                }
                if (json.has("unity_video")) {
                    putAdConfig("unity_video", json);

                }
                if (json.has("gdt_video")) {
                    putAdConfig("gdt_video", json);
                }
                if (json.has("tt_fullvideo")) {
                    putAdConfigWithId2("tt_fullvideo", json);
                }
                if (json.has("ks_fullvideo")) {
                    putAdConfigWithId2("ks_fullvideo", json);
                }

            } catch (JSONException e) {
                return false;
            }
        }

        return true;
    }


    /**
     * Same copy as putAdConfig plus an optional id2. An empty id2 is left out, so the loaders'
     * containsKey check fails and they pass "" instead, the same as when id2 is missing; a missing
     * required field ends the copy silently.
     */
    public void putAdConfigWithId2(String key, JSONObject adjson) {
        try {
            JSONObject jsonObject = adjson.getJSONObject(key);
            adIds.put(key + "_app_id", jsonObject.getString("app_id"));
            adIds.put(key + "_id", jsonObject.getString("id"));
            adIds.put(key + "_on", jsonObject.getString("on"));
            if (jsonObject.has("id2")) {
                String id2 = jsonObject.getString("id2");
                if (!id2.equals("")) {
                    adIds.put(key + "_id2", id2);
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Reads the remote "wxgames" switch fresh on each call; only the exact string "1" counts as
     * on, and a null value counts as off.
     */
    public boolean isWxGame() {
        String wxgames = UMRemoteConfig.getInstance().getConfigValue("wxgames");
        if (wxgames != null) {
            return wxgames.equals("1");
        }
        return false;
    }

    /**
     * Records the Unity object name, then posts the rest to the UI thread, because it creates a
     * WebView and adds a view to the activity. The remote config is parsed inside that task, so
     * results reach Unity after init returns.
     */
    public void init(String unityObject, boolean isShowSplash, boolean isGame, boolean isGdtFirst) {
        Log.i("unity", "sdk_version : " + sdkVersion + " isShowSplashS : " + isShowSplash);
        this.unityObject = unityObject;
        final Activity activity = UnityBridge.getInstance().getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The WebView exists only to read the default user agent and is destroyed straight
                // after; a failed read leaves userAgent as it was.
                WebView webView = new WebView(activity);
                try {
                    userAgent = webView.getSettings().getUserAgentString();
                } catch (Exception e) {

                }
                webView.destroy();
                // Created once; a repeated init reuses the existing container instead of stacking
                // another over the content.
                if (adContainer == null) {
                    adContainer = new FrameLayout(activity);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    activity.addContentView(adContainer, params);

                    // Lets the overlay take focus, including in touch mode.
                    adContainer.setFocusable(true);
                    adContainer.setFocusableInTouchMode(true);
                }

                // Any exception in this block, such as a manifest with no meta-data bundle, skips
                // the rest of it, leaving channel, appVersion and the login setup at whatever had
                // been assigned before the failure.
                try {
                    ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    channel = appInfo.metaData.getString("UMENG_CHANNEL");
                    PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    appVersion = pInfo.versionName;
                    Log.i("unity", channel);
                    Log.i("unity", appVersion);

                    // The builder's static fields are set from the values just read before the
                    // builder is created and login runs.
                    LoginUrlBuilder.channel = channel;
                    LoginUrlBuilder.version = appVersion;
                    LoginUrlBuilder.pkgName = activity.getPackageName();
                    LoginUrlBuilder login = new LoginUrlBuilder(3);
                    login.login(activity);

                } catch (Exception ignored) {

                }

                // Runs last so every parser sees the real channel and appVersion; before this
                // point they hold the field defaults.
                AdManager.getInstance().loadRemoteConfig(isShowSplash, isGame, isGdtFirst);

            }
        });
    }

    /**
     * Tells Unity which home-screen entries to show. "close", null, "0" and empty input, and any
     * JSON failure, send an empty string; otherwise Unity gets a small JSON object with one on
     * value per entry.
     */
    public void notifyHomeButton(String jsonData) {
        if (jsonData != null && jsonData.equals("close")) {
            UnityPlayer.UnitySendMessage(unityObject, "onChangeHomeButton", "");
            return;
        }
        try {

            if (jsonData == null || jsonData.equals("0") || jsonData.equals("")) {
                UnityPlayer.UnitySendMessage(unityObject, "onChangeHomeButton", "");
            } else {

                // All five objects xcx, h5game, app, app2 and xcxs must be present with on, extra
                // and extrac, plus id or seq where read; any missing one throws and Unity gets the
                // empty message.
                JSONObject json = new JSONObject(jsonData);

                JSONObject xcx_json = json.getJSONObject("xcx");
                String xcx_on = xcx_json.getString("on");
                String extra = xcx_json.getString("extra");
                // An entry is forced off when both lists match this build: with appVersion
                // "1.0.0", channel "testad", extra "1.0.0,1.0.1" and extrac "testad,other", xcx_on
                // becomes "0" whatever the remote on says. Matching is by substring.
                if (extra.contains(appVersion) && xcx_json.getString("extrac").contains(channel)) {
                    xcx_on = "0";
                }

                // Written straight away, so it keeps the new id even if a later entry throws and
                // Unity gets the empty message.
                Door.XCX_APPID = xcx_json.getString("id");

                JSONObject h5game_json = json.getJSONObject("h5game");
                String h5game_on = h5game_json.getString("on");
                String extra2 = h5game_json.getString("extra");
                if (extra2.contains(appVersion) && h5game_json.getString("extrac").contains(channel)) {
                    h5game_on = "0";
                }

                Door.H5Game_APPID = h5game_json.getString("id");

                JSONObject app_json = json.getJSONObject("app");
                String app_on = app_json.getString("on");
                String extra3 = app_json.getString("extra");
                if (extra3.contains(appVersion) && app_json.getString("extrac").contains(channel)) {
                    app_on = "0";
                }

                JSONObject app2_json = json.getJSONObject("app2");
                String app2_on = app2_json.getString("on");
                String extra4 = app2_json.getString("extra");
                if (extra4.contains(appVersion) && app2_json.getString("extrac").contains(channel)) {
                    app2_on = "0";
                }

                JSONObject xcxs_json = json.getJSONObject("xcxs");
                String xcxs_on = xcxs_json.getString("on");
                String xcxs_seq = xcxs_json.getString("seq");
                String extra5 = xcxs_json.getString("extra");
                if (extra5.contains(appVersion) && xcxs_json.getString("extrac").contains(channel)) {
                    xcxs_on = "0";
                }

                // Key mapping: lefttop1 is h5game, lefttop2 xcx, lefttop3 app, lefttop4 app2,
                // lefttops xcxs, plus xcxs_seq, e.g. {"lefttop1":"1","lefttop2":"0",...}. Values
                // are inserted as read from the config.
                String key_data = "{"
                        + "\"lefttop1\":\"" + h5game_on + "\","
                        + "\"lefttop2\":\"" + xcx_on + "\","
                        + "\"lefttop3\":\"" + app_on + "\","
                        + "\"lefttop4\":\"" + app2_on + "\","
                        + "\"lefttops\":\"" + xcxs_on + "\","
                        + "\"xcxs_seq\":\"" + xcxs_seq + "\""
                        + "}";
                UnityPlayer.UnitySendMessage(unityObject, "onChangeHomeButton", key_data);
            }
        } catch (JSONException e) {
            UnityPlayer.UnitySendMessage(unityObject, "onChangeHomeButton", "");
        }
    }

    /**
     * Sends Unity the rest_idletime value for this channel, defaulting to "0". Returns false on a
     * parse failure, where Unity still gets the value read so far.
     */
    public boolean parseIdleTime(String config_data) {
        String idleTime = "0";
        // This early exit sends nothing to Unity; the setNativeType call uses position "0", so it
        // only has an effect when disabled is set, where it zeroes nativeType.
        if (config_data == "") {
            setNativeType("none", "0");
            return false;
        }

        try {
            if (config_data != null && !config_data.equals("0") && !config_data.equals("")) {
                JSONObject config_json = new JSONObject(config_data);
                // Expects {"rest_idletime":{"<channel>":"<value>"}}; a channel missing from the
                // map keeps "0".
                if (config_json.has("rest_idletime")) {
                    JSONObject jsonObject = config_json.getJSONObject("rest_idletime");
                    if (jsonObject.has(channel)) {
                        idleTime = jsonObject.getString(channel);
                    }
                }
            }
            notifyIdleTime("rest_idletime", idleTime);
            return true;
        } catch (JSONException e) {
            notifyIdleTime("rest_idletime", idleTime);
            return false;
        }
    }

    /**
     * Forwards only the rest_idletime key; any other key is dropped without a message.
     */
    public void notifyIdleTime(String key, String idleTime) {
        if (key.equals("rest_idletime")) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeIdleTime", idleTime);
        }
    }

    /**
     * Sends "0" or the remote vip on value to Unity under onChangePay. Missing, "0" or empty
     * input, a parse failure, or a missing vip field all give "0".
     */
    public void notifyPay(String value) {

        try {

            if (value == null || value.equals("0") || value.equals("")) {
                UnityPlayer.UnitySendMessage(unityObject, "onChangePay", "0");
            } else {
                JSONObject json = new JSONObject(value);
                JSONObject vip_json = json.getJSONObject("vip");
                String vip_on = vip_json.getString("on");
                String extra = vip_json.getString("extra");
                // Same build override as the home entries: vip is forced off when extra contains
                // appVersion and extrac contains channel.
                if (extra.contains(appVersion) && vip_json.getString("extrac").contains(channel)) {
                    vip_on = "0";
                }
                int sdkint = Build.VERSION.SDK_INT;
                // API levels 21 and 22 receive "0" regardless of the config.
                if (sdkint == Build.VERSION_CODES.LOLLIPOP || sdkint == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    UnityPlayer.UnitySendMessage(unityObject, "onChangePay", "0");
                } else {
                    UnityPlayer.UnitySendMessage(unityObject, "onChangePay", vip_on);
                }
            }

        } catch (JSONException e) {
            UnityPlayer.UnitySendMessage(unityObject, "onChangePay", "0");
        }
    }

    /**
     * Hides the exit native without releasing it; setNativeSizes shows it again. Other positions
     * are ignored.
     */
    public void hideExitNative(String position) {
        if (position.equals("exit")) {
            // The casts rely on nativeAd having been created by showNative under the same
            // nativeType: type 1 builds GdtNativeExpress, type 3 BannerAd. Type 2 has nothing to
            // hide.
            if (nativeType == 1) {
                if (nativeAd != null) {
                    ((GdtNativeExpress) nativeAd).setRunning(false);
                }
            } else if (nativeType == 3) {
                if (nativeAd != null) {
                    ((BannerAd) nativeAd).setVisible(false);
                }
            }
        }
    }

    /**
     * Passes a progress value to the exit ad's onVisibilityChanged; does nothing before showNative
     * has built an ad or after it was released.
     */
    public void updateExitNative(String position, int progress) {
        if (position.equals("exit")) {
            if (nativeAd != null) {
                nativeAd.onVisibilityChanged(progress);
            }
        }
    }

    /**
     * Passes alpha to the exit ad's onProgress, with the same null guard as updateExitNative.
     */
    public void setNativeParam(String position, int alpha) {
        if (position.equals("exit")) {
            if (nativeAd != null) {
                nativeAd.onProgress(alpha);
            }
        }
    }

    /**
     * Reads every remote key and hands it to its parser in a fixed order. The ttadc and gdtadc
     * strings go to DailyAdConfigBackup and DailyAdConfig first. parseAdConfig must come before
     * the slot parsers, since they overwrite its ids and check its "_on" flags.
     */
    public void loadRemoteConfig(boolean isShowSplash, boolean isGame, boolean isGdtFirst) {
        String ttConfig = UMRemoteConfig.getInstance().getConfigValue("ttadc");
        DailyAdConfigBackup.getInstance().loadConfig(ttConfig);
        String gdtConfig = UMRemoteConfig.getInstance().getConfigValue("gdtadc");
        DailyAdConfig.getInstance().loadConfig(gdtConfig);

        // Main
        String ad_config = UMRemoteConfig.getInstance().getConfigValue("ad");
        AdManager.getInstance().parseAdConfig(ad_config);

        // Pay
        String pay_config = UMRemoteConfig.getInstance().getConfigValue("pay");
        // Pay and the game parameter are applied whatever isGame is.
        AdManager.getInstance().notifyPay(pay_config);

        String banner_config = UMRemoteConfig.getInstance().getConfigValue("banner_channel");
        String banner_config2 = UMRemoteConfig.getInstance().getConfigValue("banner_extra");
        // When isGame is false, banner, exit, interstitial, home, video, full-video and splash
        // parsers get empty strings: banner and splash end as type 0, weights as 0, home gets an
        // empty message, and the exit slot keeps its current nativeType because setNativeType
        // ignores "none".
        if (isGame) {
            AdManager.getInstance().parseBannerConfig(banner_config, banner_config2);
        } else {
            AdManager.getInstance().parseBannerConfig("", "");
        }

        // Exit
        String native_config = UMRemoteConfig.getInstance().getConfigValue("native_channel");
        String native_config2 = UMRemoteConfig.getInstance().getConfigValue("native_extra");
        if (isGame) {
            AdManager.getInstance().parseExitConfig(native_config, native_config2);
        } else {
            AdManager.getInstance().parseExitConfig("", "");
        }

        // Inter
        String inter_config = UMRemoteConfig.getInstance().getConfigValue("inter_channel");
        String inter_config2 = UMRemoteConfig.getInstance().getConfigValue("inter_extra");
        if (isGame) {
            AdManager.getInstance().parseInterConfig(inter_config, inter_config2);
        } else {
            AdManager.getInstance().parseInterConfig("", "");
        }

        // Game Param
        String gamepara_config = UMRemoteConfig.getInstance().getConfigValue("game_parameter");
        AdManager.getInstance().parseIdleTime(gamepara_config);

        // Home
        String home_config = UMRemoteConfig.getInstance().getConfigValue("home");
        if (isGame) {
            AdManager.getInstance().notifyHomeButton(home_config);
        } else {
            AdManager.getInstance().notifyHomeButton("");
        }

        // Video
        String video_config = UMRemoteConfig.getInstance().getConfigValue("video_channel");
        String video_config2 = UMRemoteConfig.getInstance().getConfigValue("video_extra");
        if (isGame) {
            AdManager.getInstance().parseVideoConfig(video_config, video_config2);
        } else {
            AdManager.getInstance().parseVideoConfig("", "");
        }

        String fullvideo_config = UMRemoteConfig.getInstance().getConfigValue("fullvideo_channel");
        String fullvideo_config2 = UMRemoteConfig.getInstance().getConfigValue("fullvideo_extra");
        if (isGame) {
            AdManager.getInstance().parseFullVideoConfig(fullvideo_config, fullvideo_config2);
        } else {
            AdManager.getInstance().parseFullVideoConfig("", "");
        }

        // Splash
        String splash_config = UMRemoteConfig.getInstance().getConfigValue("splash_channel");
        String splash_config2 = UMRemoteConfig.getInstance().getConfigValue("splash_extra");
        if (isGame) {
            // Splash is parsed last and may start showing at once when isShowSplash is true, after
            // every other slot is configured.
            AdManager.getInstance().parseSplashConfig(splash_config, splash_config2, isShowSplash, isGdtFirst);
        } else {
            AdManager.getInstance().parseSplashConfig("", "", isShowSplash, isGdtFirst);
        }
    }

    /**
     * Builds and starts loading a new rewarded ad for each source with a positive count, replacing
     * any ad held in that field. Ids missing from adIds are passed as null, so call it after the
     * parsers have run.
     */
    public void loadVideoAds() {

        if (ttVideoCount > 0) {
            ttVideoAd = new RewardAd();
            String app_id = adIds.get("tt_video_app_id");
            String key_id = adIds.get("tt_video_id");
            // A second unit id is passed when parseAdConfig stored one, otherwise an empty string.
            if (adIds.containsKey("tt_video_id2")) {
                String key_id2 = adIds.get("tt_video_id2");
                ttVideoAd.setConfig(app_id, key_id, key_id2);
            } else {
                ttVideoAd.setConfig(app_id, key_id, "");
            }
            ttVideoAd.load();
        }

        if (gdtVideoCount > 0) {
            gdtVideoAd = new GdtRewardVideo();
            String app_id = adIds.get("gdt_video_app_id");
            String key_id = adIds.get("gdt_video_id");
            gdtVideoAd.setConfig(app_id, key_id, "");
            gdtVideoAd.load();
        }
    }

    /**
     * True when any of the three held ads reports ready; showVideo uses it as a gate before
     * picking by weight order.
     */
    public boolean isVideoReady() {
        if (ttVideoAd != null && ttVideoAd.isReady()) {
            return true;
        } else if (ttVideoBackupAd != null && ttVideoBackupAd.isReady()) {
            return true;
        } else if (gdtVideoAd != null && gdtVideoAd.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * Same pattern as loadVideoAds for the full-screen video sources tt and ks, each with an
     * optional second id.
     */
    public void loadFullVideoAds() {
        if (ttFullVideoCount > 0) {
            ttFullVideoAd = new PangleFullVideoAd();
            String app_id = adIds.get("tt_fullvideo_app_id");
            String key_id = adIds.get("tt_fullvideo_id");
            if (adIds.containsKey("tt_fullvideo_id2")) {
                String key_id2 = adIds.get("tt_fullvideo_id2");
                ttFullVideoAd.setConfig(app_id, key_id, key_id2);
            } else {
                ttFullVideoAd.setConfig(app_id, key_id, "");
            }
            ttFullVideoAd.load();
        }

        if (ksFullVideoCount > 0) {
            ksFullVideoAd = new KsFullVideoAd();
            String app_id = adIds.get("ks_fullvideo_app_id");
            String key_id = adIds.get("ks_fullvideo_id");
            if (adIds.containsKey("ks_fullvideo_id2")) {
                String key_id2 = adIds.get("ks_fullvideo_id2");
                ksFullVideoAd.setConfig(app_id, key_id, key_id2);
            } else {
                ksFullVideoAd.setConfig(app_id, key_id, "");
            }
            ksFullVideoAd.load();
        }
    }

    /**
     * True when either full-video ad is ready; showFullVideo uses it as its gate.
     */
    public boolean isFullVideoReady() {
        if (ttFullVideoAd != null && ttFullVideoAd.isReady()) {
            return true;
        } else if (ksFullVideoAd != null && ksFullVideoAd.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * Sets rewarded-video weights and display options from two strings: videoconfig holds
     * per-channel ids and default weights, videoconfig2 holds per-channel lists of
     * version-specific weights. Returns false, after zeroing everything, when closed, absent or
     * unparseable.
     */
    public boolean parseVideoConfig(String videoconfig, String videoconfig2) {
        // An explicit "close" in the extra config wins over everything else.
        if (videoconfig2 != null && videoconfig2.equals("close")) {
            setVideoWeights(0, 0, "0", "0", "0", "0", "0", "0");
            return false;
        }

        if (videoconfig == "" && videoconfig2 == "") {
            setVideoWeights(0, 0, "0", "0", "0", "0", "0", "0");
            return false;
        } else {
            int tt_weight = 0;
            int gdt_weight = 0;
            String percent_tip = "0";
            String hint = "0";
            String pen = "0";
            String normal = "0";
            String seq = "0";
            String canvas = "0";

            boolean isFound = false;
            JSONObject config_json;
            try {
                // null, "0" and empty values skip this stage; the main config may still supply
                // weights.
                if (videoconfig2 == null || videoconfig2.equals("0") || videoconfig2.equals("")) {

                } else {
                    config_json = new JSONObject(videoconfig2);
                    if (config_json.has(channel)) {
                        JSONArray configarray = config_json.getJSONArray(channel);
                        // Walks the array in order and stops at the first entry whose "version"
                        // contains appVersion. A source absent from that entry stays 0 even if the
                        // main config names it: with channel "testad", appVersion "1.0.0", extra
                        // {"testad":[{"version":"1.0.0","tt":"3"}]} and main
                        // {"testad":{"tt":"1","gdt":"2"}}, the weights end as tt 3 and gdt 0.
                        for (int i = 1; i <= configarray.length(); ++i) {
                            if (configarray.getJSONObject(i - 1).getString("version").contains(appVersion)) {

                                if (configarray.getJSONObject(i - 1).has("tt")) {
                                    // A non-numeric weight is handled like invalid JSON.
                                    tt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("tt"));
                                }

                                if (configarray.getJSONObject(i - 1).has("gdt")) {
                                    gdt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("gdt"));
                                }


                                isFound = true;
                                break;
                            }
                        }
                    }
                }
                if (videoconfig == null || videoconfig.equals("0") || videoconfig.equals("")) {

                } else {
                    config_json = new JSONObject(videoconfig);
                    if (config_json.has(channel)) {
                        JSONObject jsonObject = config_json.getJSONObject(channel);
                        // Ids are overridden only when both the app id and the unit id are given;
                        // a lone one leaves the stored pair unchanged.
                        if (jsonObject.has("tt_app_id") && jsonObject.has("tt_id")) {
                            if (adIds.containsKey("tt_video_app_id")) {
                                adIds.remove("tt_video_app_id");
                            }
                            adIds.put("tt_video_app_id", jsonObject.getString("tt_app_id"));

                            if (adIds.containsKey("tt_video_id")) {
                                adIds.remove("tt_video_id");
                            }
                            adIds.put("tt_video_id", jsonObject.getString("tt_id"));
                        }
                        if (jsonObject.has("gdt_app_id") && jsonObject.has("gdt_id")) {
                            if (adIds.containsKey("gdt_video_app_id")) {
                                adIds.remove("gdt_video_app_id");
                            }
                            adIds.put("gdt_video_app_id", jsonObject.getString("gdt_app_id"));

                            if (adIds.containsKey("gdt_video_id")) {
                                adIds.remove("gdt_video_id");
                            }
                            adIds.put("gdt_video_id", jsonObject.getString("gdt_id"));
                        }


                        // Channel defaults apply only when no version entry matched.
                        if (!isFound) {
                            if (jsonObject.has("tt")) {
                                tt_weight = Integer.parseInt(jsonObject.getString("tt"));
                            }
                            if (jsonObject.has("gdt")) {
                                gdt_weight = Integer.parseInt(jsonObject.getString("gdt"));
                            }
                        }

                        // These display options sit at the top level of the main config, next to
                        // the channel keys, yet are read only when this channel is present;
                        // otherwise they stay "0".
                        if (config_json.has("percent")) {
                            percent_tip = config_json.getString("percent");
                        }
                        if (config_json.has("hint")) {
                            hint = config_json.getString("hint");
                        }
                        if (config_json.has("pen")) {
                            pen = config_json.getString("pen");
                        }
                        if (config_json.has("canvas")) {
                            canvas = config_json.getString("canvas");
                        }
                        if (config_json.has("normal")) {
                            normal = config_json.getString("normal");
                        }
                        if (config_json.has("seq")) {
                            seq = config_json.getString("seq");
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                // Any JSON or number failure zeroes the weights and still notifies Unity through
                // setVideoWeights.
                setVideoWeights(0, 0, "0", "0", "0", "0", "0", "0");
                return false;
            }

            // A source switched off in the main ad config, with "_on" equal to "0", loses its
            // weight; a missing flag keeps it.
            if (tt_weight > 0 && adIds.containsKey("tt_video_on") && adIds.get("tt_video_on").equals("0")) {
                tt_weight = 0;
            }
            if (gdt_weight > 0 && adIds.containsKey("gdt_video_on") && adIds.get("gdt_video_on").equals("0")) {
                gdt_weight = 0;
            }
            setVideoWeights(tt_weight, gdt_weight, percent_tip, hint, pen, canvas, normal, seq);

            return true;
        }
    }

    /**
     * Chooses one banner source in the same two-stage way as parseVideoConfig: a version-matched
     * entry in config_data2 first, the channel defaults in config_data otherwise. A closed config
     * or any failure sets bannerType to 0; returns true when a pick was made, which may still be
     * "none".
     */
    public boolean parseBannerConfig(String config_data, String config_data2) {
        if (config_data2 != null && config_data2.equals("close")) {
            setBannerType("none");
            return false;
        }

        if (config_data == "" && config_data2 == "") {
            setBannerType("none");
            return false;
        } else {
            int baidu_weight = 0;
            int gdt_weight = 0;
            int gdt2_weight = 0;
            int oppo_weight = 0;
            int tt_weight = 0;

            boolean isFound = false;
            JSONObject config_json;
            try {

                if (config_data2 == null || config_data2.equals("0") || config_data2.equals("")) {

                } else {
                    config_json = new JSONObject(config_data2);
                    if (config_json.has(channel)) {
                        JSONArray configarray = config_json.getJSONArray(channel);
                        for (int i = 1; i <= configarray.length(); ++i) {
                            if (configarray.getJSONObject(i - 1).getString("version").contains(appVersion)) {

                                if (configarray.getJSONObject(i - 1).has("gdt")) {
                                    gdt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("gdt"));
                                }
                                if (configarray.getJSONObject(i - 1).has("gdt2")) {
                                    gdt2_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("gdt2"));
                                }
                                if (configarray.getJSONObject(i - 1).has("baidu")) {
                                    baidu_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("baidu"));
                                }
                                if (configarray.getJSONObject(i - 1).has("oppo")) {
                                    oppo_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("oppo"));
                                }
                                if (configarray.getJSONObject(i - 1).has("tt")) {
                                    tt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("tt"));
                                }

                                isFound = true;
                                break;
                            }
                        }
                    }
                }
                if (config_data == null || config_data.equals("0") || config_data.equals("")) {

                } else {
                    config_json = new JSONObject(config_data);
                    if (config_json.has(channel)) {
                        JSONObject jsonObject = config_json.getJSONObject(channel);

                        // Each source's ids are replaced only when both keys are present; gdt2 has
                        // its own id pair, separate from gdt.
                        if (jsonObject.has("baidu_app_id") && jsonObject.has("baidu_id")) {
                            if (adIds.containsKey("baidu_banner_app_id")) {
                                adIds.remove("baidu_banner_app_id");
                            }
                            adIds.put("baidu_banner_app_id", jsonObject.getString("baidu_app_id"));

                            if (adIds.containsKey("baidu_banner_id")) {
                                adIds.remove("baidu_banner_id");
                            }
                            adIds.put("baidu_banner_id", jsonObject.getString("baidu_id"));
                        }
                        if (jsonObject.has("gdt_app_id") && jsonObject.has("gdt_id")) {
                            if (adIds.containsKey("gdt_banner_app_id")) {
                                adIds.remove("gdt_banner_app_id");
                            }
                            adIds.put("gdt_banner_app_id", jsonObject.getString("gdt_app_id"));

                            if (adIds.containsKey("gdt_banner_id")) {
                                adIds.remove("gdt_banner_id");
                            }
                            adIds.put("gdt_banner_id", jsonObject.getString("gdt_id"));
                        }
                        if (jsonObject.has("gdt2_app_id") && jsonObject.has("gdt2_id")) {
                            if (adIds.containsKey("gdt2_banner_app_id")) {
                                adIds.remove("gdt2_banner_app_id");
                            }
                            adIds.put("gdt2_banner_app_id", jsonObject.getString("gdt2_app_id"));

                            if (adIds.containsKey("gdt2_banner_id")) {
                                adIds.remove("gdt2_banner_id");
                            }
                            adIds.put("gdt2_banner_id", jsonObject.getString("gdt2_id"));
                        }
                        if (jsonObject.has("oppo_app_id") && jsonObject.has("oppo_id")) {
                            if (adIds.containsKey("oppo_banner_app_id")) {
                                adIds.remove("oppo_banner_app_id");
                            }
                            adIds.put("oppo_banner_app_id", jsonObject.getString("oppo_app_id"));

                            if (adIds.containsKey("oppo_banner_id")) {
                                adIds.remove("oppo_banner_id");
                            }
                            adIds.put("oppo_banner_id", jsonObject.getString("oppo_id"));
                        }
                        if (jsonObject.has("tt_app_id") && jsonObject.has("tt_id")) {
                            if (adIds.containsKey("tt_banner_app_id")) {
                                adIds.remove("tt_banner_app_id");
                            }
                            adIds.put("tt_banner_app_id", jsonObject.getString("tt_app_id"));

                            if (adIds.containsKey("tt_banner_id")) {
                                adIds.remove("tt_banner_id");
                            }
                            adIds.put("tt_banner_id", jsonObject.getString("tt_id"));
                        }


                        if (!isFound) {
                            if (jsonObject.has("gdt")) {
                                gdt_weight = Integer.parseInt(jsonObject.getString("gdt"));
                            }
                            if (jsonObject.has("gdt2")) {
                                gdt2_weight = Integer.parseInt(jsonObject.getString("gdt2"));
                            }
                            if (jsonObject.has("baidu")) {
                                baidu_weight = Integer.parseInt(jsonObject.getString("baidu"));
                            }
                            if (jsonObject.has("oppo")) {
                                oppo_weight = Integer.parseInt(jsonObject.getString("oppo"));
                            }
                            if (jsonObject.has("tt")) {
                                tt_weight = Integer.parseInt(jsonObject.getString("tt"));
                            }

                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                setBannerType("none");
                return false;
            }

            // Off switches from the main ad config are applied after parsing, so they override
            // both the version-matched and the default weights.
            if (gdt_weight > 0 && adIds.containsKey("gdt_banner_on") && adIds.get("gdt_banner_on").equals("0")) {
                gdt_weight = 0;
            }
            if (gdt2_weight > 0 && adIds.containsKey("gdt2_banner_on") && adIds.get("gdt2_banner_on").equals("0")) {
                gdt2_weight = 0;
            }
            if (baidu_weight > 0 && adIds.containsKey("baidu_banner_on") && adIds.get("baidu_banner_on").equals("0")) {
                baidu_weight = 0;
            }
            if (oppo_weight > 0 && adIds.containsKey("oppo_banner_on") && adIds.get("oppo_banner_on").equals("0")) {
                oppo_weight = 0;
            }
            if (tt_weight > 0 && adIds.containsKey("tt_banner_on") && adIds.get("tt_banner_on").equals("0")) {
                tt_weight = 0;
            }

            // Arguments follow pickChannel's (baidu, gdt, oppo, tt, gdt2) order; a total of zero
            // yields "none" and so bannerType 0.
            String pickbanner = pickChannel(baidu_weight, gdt_weight, oppo_weight, tt_weight, gdt2_weight);
            setBannerType(pickbanner);
            return true;
        }
    }

    /**
     * Reads interstitial weights for gdt and tt the same two-stage way and passes them to
     * AdWeights; this class builds no interstitial itself.
     */
    public boolean parseInterConfig(String config_data, String config_data2) {
        if (config_data2 != null && config_data2.equals("close")) {
            setInterWeights(0, 0);
            return false;
        }

        if (config_data == "" && config_data2 == "") {
            setInterWeights(0, 0);
            return false;
        } else {
            int gdt_weight = 0;
            int tt_weight = 0;

            boolean isFound = false;
            JSONObject config_json;
            try {

                if (config_data2 == null || config_data2.equals("0") || config_data2.equals("")) {

                } else {
                    config_json = new JSONObject(config_data2);
                    if (config_json.has(channel)) {
                        JSONArray configarray = config_json.getJSONArray(channel);
                        for (int i = 1; i <= configarray.length(); ++i) {
                            if (configarray.getJSONObject(i - 1).getString("version").contains(appVersion)) {
                                if (configarray.getJSONObject(i - 1).has("gdt")) {
                                    gdt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("gdt"));
                                }
                                if (configarray.getJSONObject(i - 1).has("tt")) {
                                    tt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("tt"));
                                }

                                isFound = true;
                                break;
                            }
                        }
                    }
                }
                if (config_data == null || config_data.equals("0") || config_data.equals("")) {

                } else {
                    config_json = new JSONObject(config_data);
                    if (config_json.has(channel)) {
                        JSONObject jsonObject = config_json.getJSONObject(channel);

                        if (jsonObject.has("gdt_app_id") && jsonObject.has("gdt_id")) {
                            if (adIds.containsKey("gdt_inter_app_id")) {
                                adIds.remove("gdt_inter_app_id");
                            }
                            adIds.put("gdt_inter_app_id", jsonObject.getString("gdt_app_id"));

                            if (adIds.containsKey("gdt_inter_id")) {
                                adIds.remove("gdt_inter_id");
                            }
                            adIds.put("gdt_inter_id", jsonObject.getString("gdt_id"));
                        }

                        if (jsonObject.has("tt_app_id") && jsonObject.has("tt_id")) {
                            if (adIds.containsKey("tt_inter_app_id")) {
                                adIds.remove("tt_inter_app_id");
                            }
                            adIds.put("tt_inter_app_id", jsonObject.getString("tt_app_id"));

                            if (adIds.containsKey("tt_inter_id")) {
                                adIds.remove("tt_inter_id");
                            }
                            adIds.put("tt_inter_id", jsonObject.getString("tt_id"));
                        }

                        if (!isFound) {
                            if (jsonObject.has("gdt")) {
                                gdt_weight = Integer.parseInt(jsonObject.getString("gdt"));
                            }
                            if (jsonObject.has("tt")) {
                                tt_weight = Integer.parseInt(jsonObject.getString("tt"));
                            }
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                setInterWeights(0, 0);
                return false;
            }

            if (gdt_weight > 0 && adIds.containsKey("gdt_inter_on") && adIds.get("gdt_inter_on").equals("0")) {
                gdt_weight = 0;
            }
            if (tt_weight > 0 && adIds.containsKey("tt_inter_on") && adIds.get("tt_inter_on").equals("0")) {
                tt_weight = 0;
            }

            // setInterWeights takes gdt first, then tt.
            setInterWeights(gdt_weight, tt_weight);

            return true;
        }
    }

    /**
     * Forwards to AdWeights; unlike the video setters it keeps no count here and sends nothing to
     * Unity. When disabled, AdWeights keeps its previous values.
     */
    public void setInterWeights(int g, int t) {
        if (disabled) {
            return;
        }
        AdWeights.getInstance().setInterWeights(g, t);
    }

    /**
     * Picks the splash source and, when isShowSplash is true, shows it; every path, failures
     * included, ends by calling showSplash in that case, so Unity at least hears "fail" when no
     * source is picked.
     */
    public void parseSplashConfig(String config_data, String config_data2, boolean isShowSplash, boolean isGdtFirst) {

        // With isGdtFirst false the remote splash config is ignored and the splash slot is
        // switched off.
        if (!isGdtFirst) {
            setSplashType("none");
            if (isShowSplash) {
                AdManager.getInstance().showSplash();
            }
            return;
        }

        if (config_data2 != null && config_data2.equals("close")) {
            setSplashType("none");
            if (isShowSplash) {
                AdManager.getInstance().showSplash();
            }
            return;
        }

        int baidu_weight = 0;
        int oppo_weight = 0;
        int gdt_weight = 0;
        int tt_weight = 0;

        boolean isFound = false;
        JSONObject config_json;
        try {
            if (config_data2 == null || config_data2.equals("0") || config_data2.equals("")) {

            } else {
                config_json = new JSONObject(config_data2);
                if (config_json.has(channel)) {
                    JSONArray configarray = config_json.getJSONArray(channel);
                    for (int i = 1; i <= configarray.length(); ++i) {
                        if (configarray.getJSONObject(i - 1).getString("version").contains(appVersion)) {

                            if (configarray.getJSONObject(i - 1).has("gdt")) {
                                gdt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("gdt"));
                            }
                            if (configarray.getJSONObject(i - 1).has("baidu")) {
                                baidu_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("baidu"));
                            }
                            if (configarray.getJSONObject(i - 1).has("oppo")) {
                                oppo_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("oppo"));
                            }
                            if (configarray.getJSONObject(i - 1).has("tt")) {
                                tt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("tt"));
                            }

                            isFound = true;
                            break;
                        }
                    }
                }
            }
            if (config_data == null || config_data.equals("0") || config_data.equals("")) {

            } else {
                config_json = new JSONObject(config_data);

                // A top-level "region" is copied out whether or not this channel has an entry.
                if (config_json.has("region")) {
                    String region = config_json.getString("region");
                    AppIDCenter.region = region;
                }

                if (config_json.has(channel)) {
                    JSONObject jsonObject = config_json.getJSONObject(channel);
                    if (jsonObject.has("baidu_app_id") && jsonObject.has("baidu_id")) {
                        if (adIds.containsKey("baidu_splash_app_id")) {
                            adIds.remove("baidu_splash_app_id");
                        }
                        adIds.put("baidu_splash_app_id", jsonObject.getString("baidu_app_id"));

                        if (adIds.containsKey("baidu_splash_id")) {
                            adIds.remove("baidu_splash_id");
                        }
                        adIds.put("baidu_splash_id", jsonObject.getString("baidu_id"));
                    }
                    if (jsonObject.has("gdt_app_id") && jsonObject.has("gdt_id")) {
                        if (adIds.containsKey("gdt_splash_app_id")) {
                            adIds.remove("gdt_splash_app_id");
                        }
                        adIds.put("gdt_splash_app_id", jsonObject.getString("gdt_app_id"));

                        if (adIds.containsKey("gdt_splash_id")) {
                            adIds.remove("gdt_splash_id");
                        }
                        adIds.put("gdt_splash_id", jsonObject.getString("gdt_id"));
                    }
                    if (jsonObject.has("oppo_app_id") && jsonObject.has("oppo_id")) {
                        if (adIds.containsKey("oppo_splash_app_id")) {
                            adIds.remove("oppo_splash_app_id");
                        }
                        adIds.put("oppo_splash_app_id", jsonObject.getString("oppo_app_id"));

                        if (adIds.containsKey("oppo_splash_id")) {
                            adIds.remove("oppo_splash_id");
                        }
                        adIds.put("oppo_splash_id", jsonObject.getString("oppo_id"));
                    }
                    if (jsonObject.has("tt_app_id") && jsonObject.has("tt_id")) {
                        if (adIds.containsKey("tt_splash_app_id")) {
                            adIds.remove("tt_splash_app_id");
                        }
                        adIds.put("tt_splash_app_id", jsonObject.getString("tt_app_id"));

                        if (adIds.containsKey("tt_splash_id")) {
                            adIds.remove("tt_splash_id");
                        }
                        adIds.put("tt_splash_id", jsonObject.getString("tt_id"));
                    }

                    if (!isFound) {
                        if (jsonObject.has("gdt")) {
                            gdt_weight = Integer.parseInt(jsonObject.getString("gdt"));
                        }
                        if (jsonObject.has("baidu")) {
                            baidu_weight = Integer.parseInt(jsonObject.getString("baidu"));
                        }
                        if (jsonObject.has("oppo")) {
                            oppo_weight = Integer.parseInt(jsonObject.getString("oppo"));
                        }
                        if (jsonObject.has("tt")) {
                            tt_weight = Integer.parseInt(jsonObject.getString("tt"));
                        }
                    }
                }
            }

            // Off switches are applied before the pick: gdt 2 and tt 1 with gdt_splash_on "0"
            // becomes gdt 0 and tt 1, so tt is picked every time.
            if (gdt_weight > 0 && adIds.containsKey("gdt_splash_on") && adIds.get("gdt_splash_on").equals("0")) {
                gdt_weight = 0;
            }
            if (baidu_weight > 0 && adIds.containsKey("baidu_splash_on") && adIds.get("baidu_splash_on").equals("0")) {
                baidu_weight = 0;
            }
            if (oppo_weight > 0 && adIds.containsKey("oppo_splash_on") && adIds.get("oppo_splash_on").equals("0")) {
                oppo_weight = 0;
            }
            if (tt_weight > 0 && adIds.containsKey("tt_splash_on") && adIds.get("tt_splash_on").equals("0")) {
                tt_weight = 0;
            }

            // pickChannel order here is (baidu, gdt, oppo, tt).
            String picksplash = pickChannel(baidu_weight, gdt_weight, oppo_weight, tt_weight);
            setSplashType(picksplash);
            if (isShowSplash) {
                AdManager.getInstance().showSplash();
            }
        } catch (JSONException | NumberFormatException e) {
            setSplashType("none");
            if (isShowSplash) {
                AdManager.getInstance().showSplash();
            }
        }
    }

    /**
     * Chooses the exit native source. The layout differs from the other slots: the extra config is
     * {"<channel>":{"exit":[...]}} and the main config is {"<channel>":{"exit":{...}}}, and ids go
     * under the "<slot>_exit_..." keys that showNative reads.
     */
    public boolean parseExitConfig(String config_data, String config_data2) {
        if (config_data2 != null && config_data2.equals("close")) {
            // setNativeType ignores "none", so closing here leaves nativeType at its previous
            // value rather than 0.
            setNativeType("none", "exit");
            return false;
        }

        if (config_data == "" && config_data2 == "") {
            setNativeType("none", "exit");
            return false;
        } else {
            int baidu_weight = 0;
            int gdt_weight = 0;
            int tt_weight = 0;

            boolean isFound = false;
            JSONObject config_json;
            try {

                if (config_data2 == null || config_data2.equals("0") || config_data2.equals("")) {

                } else {
                    config_json = new JSONObject(config_data2);
                    if (config_json.has(channel)) {
                        JSONObject jsonObject = config_json.getJSONObject(channel);
                        if (jsonObject.has("exit")) {
                            JSONArray configarray = jsonObject.getJSONArray("exit");
                            for (int i = 1; i <= configarray.length(); ++i) {
                                if (configarray.getJSONObject(i - 1).getString("version").contains(appVersion)) {

                                    if (configarray.getJSONObject(i - 1).has("baidu")) {
                                        baidu_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("baidu"));
                                    }
                                    if (configarray.getJSONObject(i - 1).has("gdt")) {
                                        gdt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("gdt"));
                                    }
                                    if (configarray.getJSONObject(i - 1).has("tt")) {
                                        tt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("tt"));
                                    }

                                    isFound = true;
                                    break;
                                }
                            }

                        }
                    }
                }

                if (config_data == null || config_data.equals("0") || config_data.equals("")) {

                } else {
                    config_json = new JSONObject(config_data);

                    if (config_json.has(channel)) {
                        JSONObject jsonObject = config_json.getJSONObject(channel);
                        if (jsonObject.has("exit")) {
                            JSONObject exit_json = jsonObject.getJSONObject("exit");

                            if (exit_json.has("baidu_app_id") && exit_json.has("baidu_id")) {
                                if (adIds.containsKey("baidu_native" + "_exit_app_id")) {
                                    adIds.remove("baidu_native" + "_exit_app_id");
                                }
                                adIds.put("baidu_native" + "_exit_app_id", exit_json.getString("baidu_app_id"));

                                if (adIds.containsKey("baidu_native" + "_exit_id")) {
                                    adIds.remove("baidu_native" + "_exit_id");
                                }
                                adIds.put("baidu_native" + "_exit_id", exit_json.getString("baidu_id"));
                            }
                            if (exit_json.has("gdt_app_id") && exit_json.has("gdt_id")) {
                                if (adIds.containsKey("gdt_native" + "_exit_app_id")) {
                                    adIds.remove("gdt_native" + "_exit_app_id");
                                }
                                adIds.put("gdt_native" + "_exit_app_id", exit_json.getString("gdt_app_id"));

                                if (adIds.containsKey("gdt_native" + "_exit_id")) {
                                    adIds.remove("gdt_native" + "_exit_id");
                                }
                                adIds.put("gdt_native" + "_exit_id", exit_json.getString("gdt_id"));
                            }
                            if (exit_json.has("tt_app_id") && exit_json.has("tt_id")) {
                                if (adIds.containsKey("tt_native" + "_exit_app_id")) {
                                    adIds.remove("tt_native" + "_exit_app_id");
                                }
                                adIds.put("tt_native" + "_exit_app_id", exit_json.getString("tt_app_id"));

                                if (adIds.containsKey("tt_native" + "_exit_id")) {
                                    adIds.remove("tt_native" + "_exit_id");
                                }
                                adIds.put("tt_native" + "_exit_id", exit_json.getString("tt_id"));
                            }

                            if (!isFound) {
                                if (exit_json.has("baidu")) {
                                    baidu_weight = Integer.parseInt(exit_json.getString("baidu"));
                                }
                                if (exit_json.has("gdt")) {
                                    gdt_weight = Integer.parseInt(exit_json.getString("gdt"));
                                }
                                if (exit_json.has("tt")) {
                                    tt_weight = Integer.parseInt(exit_json.getString("tt"));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                setNativeType("none", "exit");
                return false;
            }

            // Off switches come from the "_exit_on" entries written by parseAdConfig.
            if (baidu_weight > 0 && adIds.containsKey("baidu_native" + "_exit" + "_on") && adIds.get("baidu_native" + "_exit" + "_on").equals("0")) {
                baidu_weight = 0;
            }
            if (gdt_weight > 0 && adIds.containsKey("gdt_native" + "_exit" + "_on") && adIds.get("gdt_native" + "_exit" + "_on").equals("0")) {
                gdt_weight = 0;
            }
            if (tt_weight > 0 && adIds.containsKey("tt_native" + "_exit" + "_on") && adIds.get("tt_native" + "_exit" + "_on").equals("0")) {
                tt_weight = 0;
            }

            // Three-way pick in (baidu, gdt, tt) order.
            String picknative = pickChannel(baidu_weight, gdt_weight, tt_weight);
            setNativeType(picknative, "exit");
            return true;
        }
    }

    /**
     * Sets full-video weights for tt and ks the same two-stage way as parseVideoConfig; the only
     * display option is the top-level "time" value, which rides along in the Unity message.
     */
    public boolean parseFullVideoConfig(String videoconfig, String videoconfig2) {
        if (videoconfig2 != null && videoconfig2.equals("close")) {
            setFullVideoWeights(0, 0, "0");
            return false;
        }

        if (videoconfig == "" && videoconfig2 == "") {
            setFullVideoWeights(0, 0, "0");
            return false;
        } else {
            int tt_weight = 0;
            int ks_weight = 0;
            String time_tip = "0";

            boolean isFound = false;
            JSONObject config_json;
            try {
                if (videoconfig2 == null || videoconfig2.equals("0") || videoconfig2.equals("")) {

                } else {
                    config_json = new JSONObject(videoconfig2);
                    if (config_json.has(channel)) {
                        JSONArray configarray = config_json.getJSONArray(channel);
                        for (int i = 1; i <= configarray.length(); ++i) {
                            if (configarray.getJSONObject(i - 1).getString("version").contains(appVersion)) {

                                if (configarray.getJSONObject(i - 1).has("tt")) {
                                    tt_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("tt"));
                                }

                                if (configarray.getJSONObject(i - 1).has("ks")) {
                                    ks_weight = Integer.parseInt(configarray.getJSONObject(i - 1).getString("ks"));
                                }


                                isFound = true;
                                break;
                            }
                        }
                    }
                }
                if (videoconfig == null || videoconfig.equals("0") || videoconfig.equals("")) {

                } else {
                    config_json = new JSONObject(videoconfig);
                    if (config_json.has(channel)) {
                        JSONObject jsonObject = config_json.getJSONObject(channel);
                        if (jsonObject.has("tt_app_id") && jsonObject.has("tt_id")) {
                            if (adIds.containsKey("tt_fullvideo_app_id")) {
                                adIds.remove("tt_fullvideo_app_id");
                            }
                            adIds.put("tt_fullvideo_app_id", jsonObject.getString("tt_app_id"));

                            if (adIds.containsKey("tt_fullvideo_id")) {
                                adIds.remove("tt_fullvideo_id");
                            }
                            adIds.put("tt_fullvideo_id", jsonObject.getString("tt_id"));
                        }

                        if (jsonObject.has("ks_app_id") && jsonObject.has("ks_id")) {
                            if (adIds.containsKey("ks_fullvideo_app_id")) {
                                adIds.remove("ks_fullvideo_app_id");
                            }
                            adIds.put("ks_fullvideo_app_id", jsonObject.getString("ks_app_id"));

                            if (adIds.containsKey("ks_fullvideo_id")) {
                                adIds.remove("ks_fullvideo_id");
                            }
                            adIds.put("ks_fullvideo_id", jsonObject.getString("ks_id"));
                        }

                        if (!isFound) {
                            if (jsonObject.has("tt")) {
                                tt_weight = Integer.parseInt(jsonObject.getString("tt"));
                            }
                            if (jsonObject.has("ks")) {
                                ks_weight = Integer.parseInt(jsonObject.getString("ks"));
                            }
                        }

                        // Read only when this channel has an entry; otherwise the message carries
                        // "0".
                        if (config_json.has("time")) {
                            time_tip = config_json.getString("time");
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                setFullVideoWeights(0, 0, "0");
                return false;
            }

            if (tt_weight > 0 && adIds.containsKey("tt_fullvideo_on") && adIds.get("tt_fullvideo_on").equals("0")) {
                tt_weight = 0;
            }
            if (ks_weight > 0 && adIds.containsKey("ks_fullvideo_on") && adIds.get("ks_fullvideo_on").equals("0")) {
                ks_weight = 0;
            }

            setFullVideoWeights(tt_weight, ks_weight, time_tip);

            return true;
        }
    }

    /**
     * Entry point: the first argument goes to DownloadManager and also becomes the Unity object
     * name in init, while the channel field itself is filled from the manifest.
     */
    public void startAds(String channel, boolean isShowSplash, String userid, boolean isGame, boolean isGdtFirst) {


        DownloadManager.getInstance().setChannel(channel);

        AdManager.getInstance().init(channel, isShowSplash, isGame, isGdtFirst);
    }

    /**
     * Shared by banner, splash and native callbacks. Splash treats NONE as closed; banner treats
     * NONE as free to build, and onBannerState folds FAIL into it.
     */
    public enum AdState {
        NONE,
        LOADING,
        READY,
        SHOW,
        FAIL
    }

    /**
     * Only position "exit" with "bd", "gdt" or "tt" changes nativeType; any other name, including
     * "none", leaves the current value in place. disabled forces 0.
     */
    public void setNativeType(String nativetype, String position) {
        if (disabled) {
            nativeType = 0;
            return;
        }

        if (position.equals("exit")) {
            if (nativetype.equals("bd")) {
                nativeType = 2;
            } else if (nativetype.equals("gdt")) {
                nativeType = 1;
            } else if (nativetype.equals("tt")) {
                nativeType = 3;
            }
        }
    }

    /**
     * Toggles visibility of a live banner without changing bannerState; ignored while the state is
     * NONE.
     */
    public void setBannerHidden(boolean hidden_state) {
        if (bannerState != AdState.NONE) {
            if (bannerAd != null) {
                bannerAd.setHidden(hidden_state);
            }
        }
    }

    /**
     * Places and shows the exit native that showNative built; the two source classes use different
     * calls, chosen by nativeType as in hideExitNative.
     */
    public void setNativeSizes(String type, int x, int y, int x2, int y2) {
        if (type.equals("exit")) {
            if (nativeType == 1) {
                if (nativeAd != null) {
                    ((GdtNativeExpress) nativeAd).setBounds(x, y, x2, y2);
                    ((GdtNativeExpress) nativeAd).setRunning(true);
                }

            } else if (nativeType == 3) {
                if (nativeAd != null) {
                    ((BannerAd) nativeAd).setPosition(x, y, x2, y2);
                    ((BannerAd) nativeAd).setVisible(true);
                }
            }
        }
    }

    /**
     * Central banner state change, called from showBanner and the banner callbacks. The Unity
     * message carries the second argument: 0 on failure, the banner height on show, so onShow with
     * h 150 sends "150".
     */
    public void onBannerState(AdState state, int type) {
        // Stored first so READY and SHOW are kept; FAIL is overwritten just below.
        bannerState = state;
        if (state == AdState.FAIL) {
            bannerState = AdState.NONE;
            // Dropping the reference is what lets scheduleBannerRestart's check pass and lets
            // showBanner build afresh; the old ad is not destroyed here.
            bannerAd = null;
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeBannerState", "" + type);
        } else if (state == AdState.READY) {

        } else if (state == AdState.SHOW) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeBannerState", "" + type);
        } else if (state == AdState.LOADING) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeBannerState", "" + type);
        }

    }

    /**
     * Maps splash states to "show", "fail" and "close" for Unity; fail and close also drop
     * splashAd. LOADING and READY send nothing.
     */
    public void onSplashState(AdState state) {
        if (state == AdState.SHOW) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeSplashState", "show");
        } else if (state == AdState.FAIL) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeSplashState", "fail");
            splashAd = null;
        } else if (state == AdState.NONE) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeSplashState", "close");
            splashAd = null;
        }
    }


    /**
     * FAIL sends "error" and READY sends the value passed in from the ad's report; other states
     * send nothing.
     */
    public void onNativeState(AdState state, String value, String type) {
        if (state == AdState.FAIL) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeNativeState", "error");
        } else if (state == AdState.READY) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeNativeState", value);
        } else if (state == AdState.LOADING) {

        }

    }

    /**
     * Stores the full-video weights in AdWeights and the count fields, then tells Unity whether
     * any source is on, with the time value after a bar: t 2, k 0 and timetip "5" send "1|5"; t 0,
     * k 0 send "0|5".
     */
    public void setFullVideoWeights(int t, int k, String timetip) {
        // disabled zeroes the counts but sends Unity nothing.
        if (disabled) {
            ttFullVideoCount = 0;
            ksFullVideoCount = 0;
            return;
        }
        AdWeights.getInstance().setFullVideoWeights(t, k);
        ttFullVideoCount = t;
        ksFullVideoCount = k;

        if (t + k > 0) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeFullVideo", "1|" + timetip);
        } else {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeFullVideo", "0|" + timetip);
        }
    }

    /**
     * Stores the rewarded-video weights and tells Unity the on flag followed by percent, hint,
     * pen, canvas and normal, bar-separated; seq is not part of the message. t 1, g 2 with all
     * options "0" sends "1|0|0|0|0|0".
     */
    public void setVideoWeights(int t, int g, String percent, String hint, String pen, String canvas, String normal, String seq) {
        if (disabled) {
            gdtVideoCount = 0;
            ttVideoCount = 0;
            return;
        }
        AdWeights.getInstance().setVideoWeights(t, g);
        ttVideoCount = t;
        gdtVideoCount = g;

        if (seq != null && seq.contains("|")) {
            seq.split("\\|");
        }

        if (t + g > 0) {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeVideo", "1|" + percent + "|" + hint + "|" + pen + "|" + canvas + "|" + normal);
        } else {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeVideo", "0|" + percent + "|" + hint + "|" + pen + "|" + canvas + "|" + normal);
        }
    }

    /**
     * Maps a pickChannel result to bannerType; unlike setNativeType, an unknown name such as
     * "none" resets it to 0.
     */
    public void setBannerType(String t) {
        if (disabled) {
            bannerType = 0;
            return;
        }

        if (t.equals("gdt")) {
            bannerType = 1;
        } else if (t.equals("bd")) {
            bannerType = 2;
        } else if (t.equals("oppo")) {
            bannerType = 3;
        } else if (t.equals("gdt2")) {
            bannerType = 4;
        } else if (t.equals("tt")) {
            bannerType = 5;
        } else {
            bannerType = 0;
        }
    }

    /**
     * Maps a pickChannel result to splashType; unknown names give 0. The codes differ from the
     * banner ones: tt is 4 here and 5 there.
     */
    public void setSplashType(String t) {
        if (disabled) {
            splashType = 0;
            return;
        }

        if (t.equals("gdt")) {
            splashType = 1;
        } else if (t.equals("bd")) {
            splashType = 2;
        } else if (t.equals("oppo")) {
            splashType = 3;
        } else if (t.equals("tt")) {
            splashType = 4;
        } else {
            splashType = 0;
        }
    }

    /**
     * Builds the splash ad for splashType and attaches it to adContainer; results reach Unity
     * through onSplashState.
     */
    public void showSplash() {
        Log.i("unity", "showSplash " + splashType);

        // No source picked: Unity hears "fail" at once.
        if (splashType == 0) {
            onSplashState(AdState.FAIL);
            return;
        }

        // Only types 1 and 4 build an ad here; other codes leave splashAd as it was.
        if (splashType == 1) {
            splashAd = new GdtSplash();
            String app_id = adIds.get("gdt_splash_app_id");
            String key_id = adIds.get("gdt_splash_id");
            splashAd.load(app_id, key_id);
            splashAd.setDuration(0);
        } else if (splashType == 4) {
            splashAd = new SplashAd();
            String app_id = adIds.get("tt_splash_app_id");
            String key_id = adIds.get("tt_splash_id");
            splashAd.load(app_id, key_id);
        }

        // With no ad built, the type is reset to 0 so a later call fails straight away.
        if (splashAd == null) {
            onSplashState(AdState.FAIL);
            splashType = 0;
            return;
        }

        // Callbacks go through onSplashState, which also drops splashAd on fail or close; a click
        // is sent to Unity as splash state "portrait".
        splashAd.setListener(new AdEventListener() {
            @Override
            public void onClick(String msg) {
                UnityBridge.getInstance().sendMessage(unityObject, "onChangeSplashState", "portrait");
            }

            @Override
            public void onFailed(String msg) {
                Log.i("unity", msg);
                onSplashState(AdState.FAIL);
            }


            @Override
            public void onShow(String msg) {
                Log.i("unity", msg);
                onSplashState(AdState.SHOW);
            }

            @Override
            public void onClose(String msg) {
                Log.i("unity", msg);
                onSplashState(AdState.NONE);
            }
        });
        // Needs the container created by init; attaching is the last step.
        splashAd.attach(adContainer);
    }

    /**
     * Builds a banner when none exists, otherwise just moves the current one. Every call cancels a
     * pending retry first, since an explicit show replaces it.
     */
    public void showBanner(String position, int offset) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Log.i("unity", "showBanner " + bannerType);

        // Type 0 reports FAIL with 0 and keeps the previous position and offset.
        if (bannerType == 0) {
            onBannerState(AdState.FAIL, 0);
            return;
        }

        // Stored before the state check so a later retry uses these values even when this call
        // only repositions.
        this.bannerPosition = position;
        this.bannerOffset = offset;

        final Activity activity = UnityBridge.getInstance().getActivity();

        if (bannerState == AdState.NONE) {
            // Set to LOADING before the ad exists so a second call made meanwhile only
            // repositions.
            bannerState = AdState.LOADING;
            // Types 1 and 4 build the same class with different id pairs; type 5 builds the other
            // class. Types 2 and 3 have no branch here.
            if (bannerType == 1) {
                bannerAd = new GdtBanner();
                String app_id = adIds.get("gdt_banner_app_id");
                String key_id = adIds.get("gdt_banner_id");
                bannerAd.init(app_id, key_id);
            } else if (bannerType == 4) {
                bannerAd = new GdtBanner();
                String app_id = adIds.get("gdt2_banner_app_id");
                String key_id = adIds.get("gdt2_banner_id");
                bannerAd.init(app_id, key_id);
            } else if (bannerType == 5) {
                bannerAd = new PangleBannerAd();
                String app_id = adIds.get("tt_banner_app_id");
                String key_id = adIds.get("tt_banner_id");
                bannerAd.init(app_id, key_id);
            }

            // No ad built: the type is cleared so further calls fail at once without scheduling
            // retries, and Unity hears FAIL with 0.
            if (bannerAd == null) {
                bannerState = AdState.NONE;
                bannerType = 0;
                onBannerState(AdState.FAIL, 0);
                return;
            }

            bannerAd.setPosition(position, offset);
            bannerAd.setCallback(new BannerListener() {
                @Override
                public void onFailed(String msg) {
                    SplashAdManager.getInstance().logEvent(activity, "BANNER_FAIL", "" + bannerType);
                    Log.i("unity", msg);
                    // onBannerState runs first so bannerState is NONE and bannerAd null when the
                    // retry later checks them.
                    onBannerState(AdState.FAIL, 0);
                    scheduleBannerRestart();
                }

                @Override
                public void onStatus(String msg) {
                    Log.i("unity", msg);
                    // READY only updates bannerState; Unity hears nothing until the banner shows.
                    onBannerState(AdState.READY, 0);
                }

                @Override
                public void onShow(String msg, int h) {
                    Log.i("unity", msg + h);
                    // The height h travels to Unity as the banner state value.
                    onBannerState(AdState.SHOW, h);
                }

                @Override
                public void onClick(String msg) {
                    Log.i("unity", msg);
                    UnityBridge.getInstance().sendMessage(unityObject, "onClickBanner", "");
                }

                @Override
                public void onClose(String msg) {
                    Log.i("unity", msg);
                    // A close is handled like a failure for state, so the next showBanner builds a
                    // new banner, but no retry is scheduled.
                    onBannerState(AdState.FAIL, 0);
                    UnityBridge.getInstance().sendMessage(unityObject, "onCloseBanner", "");
                }

            });

            bannerAd.show(adContainer);
        } else {
            if (bannerAd != null) {
                // An existing banner, loading or shown, is just moved.
                bannerAd.setPosition(position, offset);
            }
        }
    }

    /**
     * Builds and shows the exit native ad for nativeType; any other type string, or nativeType 0
     * or 2, reports FAIL, which Unity receives as "error".
     */
    public void showNative(String type) {
        Log.i("unity", "showNative " + nativeType);

        BaseInterstitialAd tmp = null;
        if (type.equals("exit")) {
            if (nativeType == 1) {
                String app_id = adIds.get("gdt_native" + "_exit" + "_app_id");
                String key_id = adIds.get("gdt_native" + "_exit" + "_id");
                // The previous exit ad is released before a new one is loaded, so only one is held
                // at a time.
                if (nativeAd != null) {
                    nativeAd.release();
                    nativeAd = null;
                }
                nativeAd = new GdtNativeExpress();
                nativeAd.load(app_id, key_id, type);
                tmp = nativeAd;
            } else if (nativeType == 2) {
                // Type 2 only releases the previous ad and builds nothing, ending in the FAIL
                // report below.
                if (nativeAd != null) {
                    nativeAd.release();
                    nativeAd = null;
                }
            } else if (nativeType == 3) {
                String app_id = adIds.get("tt_native" + "_exit" + "_app_id");
                String key_id = adIds.get("tt_native" + "_exit" + "_id");
                if (nativeAd != null) {
                    nativeAd.release();
                    nativeAd = null;
                }
                nativeAd = new BannerAd();
                nativeAd.load(app_id, key_id, type);
                tmp = nativeAd;
            }
        }

        if (tmp == null) {
            onNativeState(AdState.FAIL, "null", type);
            return;
        }

        // The reporter's parameters shadow this method's type. reportWithExtra counts as success:
        // types 1 and 3 send "view", others forward the value as READY. report counts as failure:
        // it releases the exit ad and sends "error".
        tmp.setReporter(new AdReporter() {
            @Override
            public void reportWithExtra(String type, String value, String extra, String position) {
                Log.i("unity", type + " " + position + " " + extra);

                if (nativeType == 1) {
                    UnityBridge.getInstance().sendMessage(unityObject, "onChangeNativeState", "view");
                } else if (nativeType == 3) {
                    UnityBridge.getInstance().sendMessage(unityObject, "onChangeNativeState", "view");
                } else {
                    onNativeState(AdState.READY, value, position);
                }
            }

            @Override
            public void report(String type, String value, String position) {
                Log.i("unity", type + " " + position + " " + value);

                // Released only for position "exit", the only position this method builds for.
                if (position.equals("exit")) {
                    if (nativeAd != null) {
                        nativeAd.release();
                        nativeAd = null;
                    }
                }

                onNativeState(AdState.FAIL, "null", position);
            }
        });

        tmp.show(adContainer);
    }

    /**
     * Shows a rewarded video from the first source in AdWeights' video order whose ad is ready;
     * sends "fail" when none is ready or the order is empty.
     */
    public void showVideo() {
        if (isVideoReady()) {
            // The order comes from AdWeights, which got the weights in setVideoWeights; later
            // sources in the list are tried only when earlier ones are not ready.
            ArrayList<AdWeights.AdChannel> channels = AdWeights.getInstance().getVideoOrder();
            if (channels != null && channels.size() > 0) {
                videoAd = null;
                for (AdWeights.AdChannel adChannel : channels) {
                    if (adChannel == AdWeights.AdChannel.TT) {
                        if (ttVideoAd != null && ttVideoAd.isReady()) {
                            videoAd = ttVideoAd;
                            break;
                        }
                    } else if (adChannel == AdWeights.AdChannel.GDT) {
                        if (gdtVideoAd != null && gdtVideoAd.isReady()) {
                            videoAd = gdtVideoAd;
                            break;
                        }
                    }
                }
            } else {
                videoAd = null;
            }

            if (videoAd != null) {
                // A listener is attached only once per ad object, so later shows of the same ad
                // reuse it. It captures the ad in ad instead of reading videoAd, which a later
                // call may replace.
                if (!videoAd.hasListener()) {
                    final BaseVideoAd ad = videoAd;
                    videoAd.setListener(new VideoAdListener() {
                        @Override
                        public void onLoaded(String msg) {
                            ad.reset();
                        }

                        @Override
                        public void onReady(String msg) {
                            // onReady is reported to Unity as "reward".
                            UnityBridge.getInstance().sendMessage(unityObject, "onChangeVideoState", "reward");
                        }

                        @Override
                        public void onClose(String msg) {
                            UnityBridge.getInstance().sendMessage(unityObject, "onChangeVideoState", "close");
                        }

                        @Override
                        public void onFailed(String msg) {
                            UnityBridge.getInstance().sendMessage(unityObject, "onChangeVideoState", "fail");
                        }

                        @Override
                        public void onShow(String msg) {
                            UnityBridge.getInstance().sendMessage(unityObject, "onChangeVideoState", "show");
                        }

                    });
                }
                videoAd.show();
            } else {
                UnityBridge.getInstance().sendMessage(unityObject, "onChangeVideoState", "fail");
            }
        } else {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeVideoState", "fail");
        }
    }

    /**
     * Same selection as showVideo, over the full-video order and the tt and ks ads.
     */
    public void showFullVideo() {
        if (isFullVideoReady()) {
            ArrayList<AdWeights.AdChannel> channels = AdWeights.getInstance().getFullVideoOrder();
            if (channels != null && channels.size() > 0) {
                fullVideoAd = null;
                for (AdWeights.AdChannel adChannel : channels) {
                    if (adChannel == AdWeights.AdChannel.TT) {
                        if (ttFullVideoAd != null && ttFullVideoAd.isReady()) {
                            fullVideoAd = ttFullVideoAd;
                            break;
                        }
                    } else if (adChannel == AdWeights.AdChannel.KS) {
                        if (ksFullVideoAd != null && ksFullVideoAd.isReady()) {
                            fullVideoAd = ksFullVideoAd;
                            break;
                        }
                    }
                }
            } else {
                fullVideoAd = null;
            }

            if (fullVideoAd != null) {
                // As in showVideo, the listener is attached once per ad object and captures the ad
                // it belongs to.
                if (!fullVideoAd.hasListener()) {
                    final BaseVideoAd ad = fullVideoAd;
                    fullVideoAd.setListener(new VideoAdListener() {
                        @Override
                        public void onLoaded(String msg) {

                        }

                        @Override
                        public void onReady(String msg) {

                        }

                        @Override
                        public void onClose(String msg) {
                            UnityBridge.getInstance().sendMessage(unityObject, "onChangeFullVideoState", "close");
                            ad.reset();
                        }

                        @Override
                        public void onFailed(String msg) {
                            // onFailed sends "close", the same state as a normal close; only
                            // onClose also calls reset on the ad.
                            UnityBridge.getInstance().sendMessage(unityObject, "onChangeFullVideoState", "close");
                        }

                        @Override
                        public void onShow(String msg) {
                            UnityBridge.getInstance().sendMessage(unityObject, "onChangeFullVideoState", "show");
                        }

                    });
                }
                fullVideoAd.show();
            } else {
                UnityBridge.getInstance().sendMessage(unityObject, "onChangeFullVideoState", "fail");
            }
        } else {
            UnityBridge.getInstance().sendMessage(unityObject, "onChangeFullVideoState", "fail");
        }
    }

    /**
     * Cancels the banner retry and destroys ads, putting bannerState back to NONE; splash and native
     * ads are left as they are.
     */
    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = null;
        bannerState = AdState.NONE;
        // Zeroing the types and counts means nothing is shown or loaded again until the setters
        // run anew.
        bannerType = 0;
        splashType = 0;
        nativeType = 0;
        // Only the last shown ads are cleared; ttVideoAd, gdtVideoAd and the other per-source
        // fields keep their references.
        if (videoAd != null) {
            videoAd.clear();
        }
        videoAd = null;
        ttVideoCount = 0;
        gdtVideoCount = 0;
        unusedVideoCount = 0;

        if (fullVideoAd != null) {
            fullVideoAd.clear();
        }
        fullVideoAd = null;
        ksFullVideoCount = 0;
        ttFullVideoCount = 0;
    }

    /**
     * Only acts when the banner is not in NONE; puts bannerState back to NONE so a later showBanner builds a new one.
     */
    public void destroyBanner() {
        // The retry timer and bannerType are left as they are, so a retry still pending can
        // rebuild the banner after this call.
        if (bannerState != AdState.NONE) {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
            bannerState = AdState.NONE;
        }
    }

    // Weighted random pick; the gdt share comes first, then baidu, oppo, tt and gdt2.
    public String pickChannel(int baidu_weight, int gdt_weight, int oppo_weight, int tt_weight, int gdt2_weight) {
        // The *_end values are cumulative upper bounds of each band: gdt 2, baidu 1, oppo 0, tt 3,
        // gdt2 4 gives baidu_end 3, oppo_end 3, tt_end 6 and total 10.
        int baidu_end = baidu_weight + gdt_weight;
        int oppo_end = oppo_weight + baidu_end;
        int tt_end = tt_weight + oppo_end;
        int total = gdt2_weight + tt_end;

        String type = "none";
        // All weights zero means there is nothing to choose.
        if (total == 0) {
            return type;
        }

        // Math.random is in [0, 1), so the cast gives 0 to total-1 and the +1 moves it to 1 to
        // total, each value equally likely.
        int key = (int) (Math.random() * total);
        key = key + 1;
        // With the numbers above, keys 1 to 2 give gdt, 3 bd, 4 to 6 tt and 7 to 10 gdt2; oppo's
        // band from 4 to 3 is empty, so a zero weight is never picked.
        if (key <= gdt_weight) {
            type = "gdt";
        } else if (key > gdt_weight && key <= baidu_end) {
            type = "bd";
        } else if (key > baidu_end && key <= oppo_end) {
            type = "oppo";
        } else if (key > oppo_end && key <= tt_end) {
            type = "tt";
        } else if (key > tt_end && key <= total) {
            type = "gdt2";
        }

        return type;
    }

    /**
     * Four-way variant used for splash, with bands in gdt, baidu, oppo, tt order. gdt 1, baidu 0,
     * oppo 0, tt 1 gives total 2, so key 1 is gdt and key 2 is tt, an even split.
     */
    public String pickChannel(int baidu_weight, int gdt_weight, int oppo_weight, int tt_weight) {
        int baidu_end = baidu_weight + gdt_weight;
        int oppo_end = oppo_weight + baidu_end;
        int total = tt_weight + oppo_end;
        String type = "none";
        if (total == 0) {
            return type;
        }
        // Key in 1 to total, as in the five-way version.
        int key = (int) (Math.random() * total);
        key = key + 1;
        if (key <= gdt_weight) {
            type = "gdt";
        } else if (key > gdt_weight && key <= baidu_end) {
            type = "bd";
        } else if (key > baidu_end && key <= oppo_end) {
            type = "oppo";
        } else if (key > oppo_end && key <= total) {
            type = "tt";
        }

        return type;
    }

    /**
     * Three-way variant used for the exit native, with bands in gdt, baidu, tt order. gdt 3, baidu
     * 0, tt 1 gives baidu_end 3 and total 4, so keys 1 to 3 pick gdt and key 4 picks tt.
     */
    public String pickChannel(int baidu_weight, int gdt_weight, int tt_weight) {
        int baidu_end = baidu_weight + gdt_weight;
        int total = tt_weight + baidu_end;

        String type = "none";
        if (total == 0) {
            return type;
        }

        int key = (int) (Math.random() * total);
        key = key + 1;
        if (key <= gdt_weight) {
            type = "gdt";
        } else if (key > gdt_weight && key <= baidu_end) {
            type = "bd";
        } else if (key > baidu_end && key <= total) {
            type = "tt";
        }

        return type;
    }

}
