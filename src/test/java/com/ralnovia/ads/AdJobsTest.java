/*
 * Drives the ad code through the calls the Unity side makes (setupRemoteConfig with
 * waitAndShowSplash or startAds, then showBanner, showNative, loadVideoAds and the rest). Each
 * test checks two things: the messages the UnityTestHost records, read back by method name, and
 * the coloured ad views found in the decor view or in AdManager's banner container. Every config
 * goes through json into the host's remote config. Time moves only when pass idles the main
 * looper, so ad answers and countdowns land at fixed points. AdManager is one shared singleton, so
 * tests count messages from a saved offset and call reset.
 */
package com.ralnovia.ads;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.UnityTestHost;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad jobs 1 to 7 as Unity calls them, checked by what Unity hears and what the stand-ins show. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    // Colours of the stand-ins' ad views: GDT, Pangle, Kuaishou.
    private static final int GDT = 0xFF2060C0, TT = 0xFFF07020, KS = 0xFF20A040;

    // Every slot with an id; blanking one (AD.replace("'gb1'", "''")) makes that SDK fail.
    private static final String AD = "{'gdt_splash':{'app_id':'1101','id':'gs1','on':'1'},"
            + "'tt_splash':{'app_id':'5101','id':'ts1','on':'1'},"
            + "'gdt_banner':{'app_id':'1101','id':'gb1','on':'1'},"
            + "'gdt2_banner':{'app_id':'1102','id':'g2b1','on':'1'},"
            + "'tt_banner':{'app_id':'5101','id':'tb1','on':'1'},"
            + "'gdt_native':{'exit':{'app_id':'1101','id':'gn1','on':'1'}},"
            + "'tt_native':{'exit':{'app_id':'5101','id':'tn1','on':'1'}},"
            + "'tt_video':{'app_id':'5101','id':'tv1','id2':'','on':'1'},"
            + "'gdt_video':{'app_id':'1101','id':'gv1','on':'1'},"
            + "'tt_fullvideo':{'app_id':'5101','id':'tf1','on':'1'},"
            + "'ks_fullvideo':{'app_id':'7101','id':'7101001','on':'1'}}";

    /**
     * Built fresh for each test in setUp and stopped in tearDown, so recorded messages and
     * requests start empty per test.
     */
    private UnityTestHost host;
    /**
     * The singleton keeps its state between starts and between tests; later assertions therefore
     * slice lists from a saved size, or call reset before starting again.
     */
    private final AdManager ads = AdManager.getInstance();

    @Before
    public void setUp() throws Exception { host = new UnityTestHost(); }

    @After
    public void tearDown() { host.stop(); }

    /**
     * Checks both outcomes of the splash wait: no ad config leads to a timed failure, and a full
     * config makes startup send each config message and then run the splash through portrait, show
     * and close.
     */
    @Test
    public void job1StartSendsConfigThenSplash() throws Exception {
        // No "ad" value: the splash waits 1.5 s for it, then Unity hears it failed.
        host.remoteConfig("{}");
        SplashAdManager.getInstance().setupRemoteConfig();
        SplashAdManager.getInstance().waitAndShowSplash("Unity", true, "player1", true, true);
        // At 1400 ms the 1.5 s wait has not run out, so nothing is heard; the next 200 ms takes it
        // to 1600 ms and the failure arrives.
        pass(1400);
        assertEquals(0, host.heard("onChangeSplashState").size());
        pass(200);
        assertEquals(asList("fail"), host.heard("onChangeSplashState"));

        // Only messages after this offset belong to the second start, so the first run's "fail" is
        // left out of the comparison.
        int from = host.messages().size();
        host.remoteConfig(json("{'ad':" + AD + ",'pay':{'vip':{'on':'1','extra':'','extrac':''}},"
                + "'game_parameter':{'rest_idletime':{'ad1':'120'}},"
                + "'home':{'xcx':{'id':'gh1','on':'1','extra':'','extrac':''},'h5game':{'id':'h1','on':'0','extra':'','extrac':''},"
                + "'app':{'on':'1','extra':'','extrac':''},'app2':{'on':'1','extra':'6.3.0','extrac':'ad1'},"
                + "'xcxs':{'on':'1','seq':'1|2','extra':'','extrac':''}},"
                + "'video_channel':{'ad1':{'tt':'1','gdt':'1'},'percent':'30','hint':'1','pen':'0','canvas':'1','normal':'1'},"
                + "'fullvideo_channel':{'ad1':{'tt':'1','ks':'1'},'time':'60'},"
                + "'splash_channel':{'ad1':{'gdt':'1','tt':'1'}}}"));
        SplashAdManager.getInstance().setupRemoteConfig();
        SplashAdManager.getInstance().waitAndShowSplash("Unity", true, "player1", true, true);
        // 3700 ms covers the 100 ms to show plus the splash's run to close, which job2 puts
        // between 2600 and 3600 ms.
        pass(3700);
        // The config messages come in a fixed order before the splash states. In the video
        // message, the fields after the first follow percent, hint, pen, canvas and normal from
        // video_channel (30|1|0|1|1), and the full video message ends with its time of 60.
        assertEquals(asList("Unity onChangePay 1", "Unity onChangeIdleTime 120",
                "Unity onChangeHomeButton {\"lefttop1\":\"0\",\"lefttop2\":\"1\",\"lefttop3\":\"1\",\"lefttop4\":\"0\",\"lefttops\":\"1\",\"xcxs_seq\":\"1|2\"}",
                "Unity onChangeVideo 1|30|1|0|1|1", "Unity onChangeFullVideo 1|60",
                "Unity onChangeSplashState portrait", "Unity onChangeSplashState show", "Unity onChangeSplashState close"),
                host.messages().subList(from, host.messages().size()));
        // The h5game id is stored even though its "on" is 0.
        assertEquals("h1", Door.H5Game_APPID);
    }

    /**
     * Only the tt1 and qtt1 channels report a login, each to its own path; ad1 sends nothing, so
     * exactly two requests are expected across three starts.
     */
    @Test
    public void job1LoginReportForTtAndQttChannels() throws Exception {
        String pkg = host.activity.getPackageName();
        for (String channel : asList("ad1", "tt1", "qtt1")) {
            // Rewrites the app's metadata before each start, so each start reads a different
            // UMENG_CHANNEL.
            shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
            start(false, "{}");
        }
        String query = "?IM=none&Channel=%s&Version=6.3.0&PkgName=" + pkg;
        List<String> expected = asList("GET /app/loginMd5" + String.format(query, "tt1"), "GET /app/login2Md5" + String.format(query, "qtt1"));
        // Polls in 50 ms steps of host.run, at most 100 of them, until two requests have arrived.
        for (int i = 0; i < 100 && host.server.requests().size() < 2; i++) {
            host.run(50);
        }
        // The extra 200 ms gives a late third request time to show up, so that the size check of 2
        // means something.
        host.run(200);
        List<String> requests = host.server.requests();
        assertTrue(requests.toString(), requests.containsAll(expected) && requests.size() == 2);
    }

    /**
     * For each channel, one splash with an id shows and then closes with its view removed; one
     * with a blank id fails within 100 ms.
     */
    @Test
    public void job2SplashGdtAndPangle() throws Exception {
        for (String channel : asList("gdt", "tt")) {
            // Saved so that the slices below see only this loop round's states, not the previous
            // channel's.
            int before = host.heard("onChangeSplashState").size();
            start(true, "{'ad':" + AD + ",'splash_channel':{'ad1':{'" + channel + "':'1'}}}");
            // "portrait" is heard at once from startAds, before any looper time passes.
            assertEquals(asList("portrait"), host.heard("onChangeSplashState").subList(before, before + 1));
            pass(100);
            assertEquals("show", host.last("onChangeSplashState"));
            assertNotNull(channel, find(decor(), channel.equals("gdt") ? GDT : TT));
            pass(2500);
            assertEquals("show", host.last("onChangeSplashState"));
            pass(1000);
            assertEquals("close", host.last("onChangeSplashState"));
            assertNull(find(decor(), channel.equals("gdt") ? GDT : TT));
            // The SDK has no ad for an empty slot id.
            start(true, "{'ad':" + AD.replace("'gs1'", "''").replace("'ts1'", "''") + ",'splash_channel':{'ad1':{'" + channel + "':'1'}}}");
            pass(100);
            // Five entries from this round: the full run of the first start, then portrait and
            // fail from the blank-id start.
            assertEquals(asList("portrait", "show", "close", "portrait", "fail"), host.heard("onChangeSplashState").subList(before, before + 5));
        }
    }

    /**
     * Covers the banner's events per channel, destroy before and after load, reset, and the
     * delayed rebuild after a failure.
     */
    @Test
    public void job3BannerByWeightWithEventsAndRetry() throws Exception {
        // GDT: shown (Unity hears the banner's height), hidden and shown again, clicked, closed.
        start(false, "{'ad':" + AD + ",'banner_channel':{'ad1':{'gdt':'1'}}}");
        ads.showBanner("BOTTOM", 0);
        pass(100);
        // The first state is the banner's height, not "0"; h is reused below as the expected value
        // of every later successful show.
        String h = host.heard("onChangeBannerState").get(0);
        assertFalse(h.equals("0"));
        View gdt = find(adContainer(), GDT);
        ads.setBannerHidden(true);
        pass(10);
        assertEquals(View.GONE, gdt.getVisibility());
        ads.setBannerHidden(false);
        pass(10);
        assertEquals(View.VISIBLE, gdt.getVisibility());
        gdt.performClick();
        assertEquals(asList(""), host.heard("onClickBanner"));
        closeOf(gdt).performClick();
        // Closing sends "0" after the height and removes the view from its parent.
        assertEquals(asList(h, "0"), host.heard("onChangeBannerState"));
        assertEquals(asList(""), host.heard("onCloseBanner"));
        assertNull(gdt.getParent());

        // Pangle: shown, clicked, closed by its close button.
        start(false, "{'ad':" + AD + ",'banner_channel':{'ad1':{'tt':'1'}}}");
        ads.showBanner("TOP", 0);
        pass(100);
        View tt = find(adContainer(), TT);
        tt.performClick();
        closeOf(tt).performClick();
        assertEquals(asList(h, "0", h, "0"), host.heard("onChangeBannerState"));
        assertEquals(asList("", ""), host.heard("onClickBanner"));
        assertEquals(asList("", ""), host.heard("onCloseBanner"));
        assertNull(tt.getParent());
        // Destroyed before its ad answers, the Pangle banner stays gone and Unity hears nothing.
        ads.showBanner("TOP", 0);
        ads.destroyBanner();
        pass(100);
        assertNull(find(adContainer(), TT));
        assertEquals(asList(h, "0", h, "0"), host.heard("onChangeBannerState"));

        // GDT2 loads with its own slot id (the GDT one is blank); destroyBanner removes it, and a
        // later showBanner shows a new one.
        start(false, "{'ad':" + AD.replace("'gb1'", "''") + ",'banner_channel':{'ad1':{'gdt2':'1'}}}");
        ads.showBanner("BOTTOM", 0);
        pass(100);
        // Only the gdt2 slot id is set, so this height shows that gdt2 loads with its own id.
        assertEquals(asList(h, "0", h, "0", h), host.heard("onChangeBannerState"));
        View gdt2 = find(adContainer(), GDT);
        ads.destroyBanner();
        pass(10);
        assertNull(gdt2.getParent());
        ads.showBanner("TOP", 10);
        pass(100);
        // destroyBanner sent no "0": the list grows by h only for the new show.
        assertEquals(asList(h, "0", h, "0", h, h), host.heard("onChangeBannerState"));
        // So does one after reset and a new start.
        ads.reset();
        start(false, "{'ad':" + AD.replace("'gb1'", "''") + ",'banner_channel':{'ad1':{'gdt2':'1'}}}");
        ads.showBanner("TOP", 10);
        pass(100);
        // After reset and a new start, the show adds one more h and still no "0".
        assertEquals(asList(h, "0", h, "0", h, h, h), host.heard("onChangeBannerState"));
        ads.destroyBanner();

        // A failed banner (empty slot id) is built again 10 s later, on the UI thread.
        int failures = host.heard("onChangeBannerState").size();
        start(false, "{'ad':" + AD.replace("'gb1'", "''") + ",'banner_channel':{'ad1':{'gdt':'1'}}}");
        ads.showBanner("BOTTOM", 0);
        host.run(9000);
        // The failed load sends "0" at once; 9000 ms is still short of the 10 s rebuild.
        assertEquals(asList("0"), host.heard("onChangeBannerState").subList(failures, host.heard("onChangeBannerState").size()));
        // Together with the 9000 ms above, this real-time sleep passes the 10 s delay, and the
        // state still reads NONE after the failure.
        Thread.sleep(2000);
        assertEquals(AdManager.AdState.NONE, ads.bannerState);
        // Gives the rebuild up to 60 steps of 50 ms to fail again and send its own "0".
        for (int i = 0; i < 60 && host.heard("onChangeBannerState").size() < failures + 2; i++) {
            host.run(50);
        }
        assertEquals(asList("0", "0"), host.heard("onChangeBannerState").subList(failures, host.heard("onChangeBannerState").size()));
        ads.reset();
    }

    /**
     * The exit native ad loads to "view", is placed by setNativeSizes, is hidden by
     * hideExitNative, and a blank id ends in "error".
     */
    @Test
    public void job4ExitNativeGdtAndPangle() throws Exception {
        for (String channel : asList("gdt", "tt")) {
            int color = channel.equals("gdt") ? GDT : TT;
            start(false, "{'ad':" + AD + ",'native_channel':{'ad1':{'exit':{'" + channel + "':'1'}}}}");
            ads.showNative("exit");
            pass(100);
            assertEquals("view", host.last("onChangeNativeState"));
            ads.setNativeSizes("exit", 0, 100, 600, 300);
            pass(100);
            View ad = find(decor(), color);
            assertEquals(View.VISIBLE, ad.getVisibility());
            // The third size value becomes the parent's layout width and the first its left edge.
            assertEquals(600, ((View) ad.getParent()).getLayoutParams().width);
            assertEquals(0, ((View) ad.getParent()).getLeft());
            ads.updateExitNative("exit", 50);
            ads.setNativeParam("exit", 80);
            ads.hideExitNative("exit");
            pass(100);
            // Hiding leaves the view INVISIBLE, not GONE, so it keeps its place in the layout.
            assertEquals(View.INVISIBLE, ad.getVisibility());
            // The SDK answers an empty slot id with an error.
            start(false, "{'ad':" + AD.replace("'gn1'", "''").replace("'tn1'", "''") + ",'native_channel':{'ad1':{'exit':{'" + channel + "':'1'}}}}");
            ads.showNative("exit");
            pass(100);
            assertEquals("error", host.last("onChangeNativeState"));
        }
    }

    /**
     * With both video channels weighted, the one that loads is shown and rewarded after 5 s; with
     * both ids blank, nothing is ready and show fails.
     */
    @Test
    public void job5RewardedVideo() throws Exception {
        // Both channels weighted; the one whose load fails (blank id) is passed over.
        String[][] cases = {{"'tv1'", "GDT"}, {"'gv1'", "TT"}};
        for (String[] c : cases) {
            start(false, "{'ad':" + AD.replace(c[0], "''") + ",'video_channel':{'ad1':{'tt':'1','gdt':'1'}}}");
            ads.loadVideoAds();
            pass(100);
            assertTrue(ads.isVideoReady());
            ads.showVideo();
            pass(100);
            assertEquals("show", host.last("onChangeVideoState"));
            assertNotNull(c[1], find(decor(), c[1].equals("GDT") ? GDT : TT));
            pass(5000);
            assertEquals("reward", host.last("onChangeVideoState"));
        }
        start(false, "{'ad':" + AD.replace("'tv1'", "''").replace("'gv1'", "''") + ",'video_channel':{'ad1':{'tt':'1','gdt':'1'}}}");
        ads.loadVideoAds();
        pass(100);
        assertFalse(ads.isVideoReady());
        ads.showVideo();
        // "fail" is heard with no looper time passed, so a show with no ready video fails at once.
        assertEquals(asList("show", "reward", "show", "reward", "fail"), host.heard("onChangeVideoState"));
    }

    /**
     * Same shape as job5 for full-screen video, ending in "close" instead of "reward".
     */
    @Test
    public void job6FullScreenVideoPangleAndKuaishou() throws Exception {
        // Kuaishou answers a pos id of 0 with an error, Pangle an empty one.
        String[][] cases = {{"'7101001'", "'0'", "TT"}, {"'tf1'", "''", "KS"}};
        for (String[] c : cases) {
            start(false, "{'ad':" + AD.replace(c[0], c[1]) + ",'fullvideo_channel':{'ad1':{'tt':'1','ks':'1'}}}");
            ads.loadFullVideoAds();
            pass(100);
            assertTrue(ads.isFullVideoReady());
            ads.showFullVideo();
            pass(100);
            assertEquals("show", host.last("onChangeFullVideoState"));
            assertNotNull(c[2], find(decor(), c[2].equals("KS") ? KS : TT));
            pass(5000);
            assertEquals("close", host.last("onChangeFullVideoState"));
        }
        start(false, "{'ad':" + AD.replace("'tf1'", "''").replace("'7101001'", "'0'") + ",'fullvideo_channel':{'ad1':{'tt':'1','ks':'1'}}}");
        ads.loadFullVideoAds();
        pass(100);
        ads.showFullVideo();
        assertEquals(asList("show", "close", "show", "close", "fail"), host.heard("onChangeFullVideoState"));
    }

    /**
     * Day-of-use code ids, the wx game flag, event logging and reset's effect on the banner.
     */
    @Test
    public void job7DayCodeIdsResetWxGameLogEvent() throws Exception {
        // All slot ids blank: an ad loads only with the code id of the day (day 3 here).
        String day3 = "'day3':{'b':'b3','s':'s3','v':'v3','n':'n3','fv':'f3'}";
        // The regex blanks every "id" value; "id2" stays as it is because its key does not match
        // 'id'.
        String config = "{'ad':" + AD.replaceAll("'id':'[^']*'", "'id':''") + ",'wxgames':'1',"
                + "'gdtadc':{'on':'1','appid':'1101'," + day3 + "},'ttadc':{'on':'1','appid':'5101'," + day3 + "},"
                + "'splash_channel':{'ad1':{'gdt':'1'}},'banner_channel':{'ad1':{'gdt':'1'}},'video_channel':{'ad1':{'tt':'1'}},"
                + "'fullvideo_channel':{'ad1':{'tt':'1'}}}";
        // First day: no entry, so the blank ids stand and the splash fails.
        start(true, config);
        pass(100);
        assertEquals(asList("portrait", "fail"), host.heard("onChangeSplashState"));

        SharedPreferences prefs = host.activity.getSharedPreferences("tt_adc", 0);
        String twoDaysAgo = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        // Day 1 stored with a date two days back reads as day 3 on the next start (1 + 2), so the
        // day3 ids fill the blank slots.
        prefs.edit().putInt("day", 1).putString("date", twoDaysAgo).commit();
        start(true, config);
        pass(100);
        // The splash now shows with the day3 id.
        assertEquals(asList("portrait", "fail", "portrait", "show"), host.heard("onChangeSplashState"));
        ads.showBanner("BOTTOM", 0);
        pass(100);
        View banner = find(adContainer(), GDT);
        assertFalse("0".equals(host.last("onChangeBannerState")));
        ads.loadVideoAds();
        ads.loadFullVideoAds();
        pass(100);
        assertTrue(ads.isVideoReady());
        assertTrue(ads.isFullVideoReady());

        assertTrue(ads.isWxGame());
        SplashAdManager.getInstance().logEvent(host.activity, "LEVEL_DONE", "3");
        // Robolectric's ShadowLog holds the line logged under the "umeng" tag.
        assertTrue(ShadowLog.getLogsForTag("umeng").stream().anyMatch(log -> log.msg.equals("onEvent LEVEL_DONE 3")));

        // reset drops the banner and its channel: the next showBanner fails at once.
        ads.reset();
        pass(10);
        assertNull(banner.getParent());
        ads.showBanner("BOTTOM", 0);
        // Heard with no looper time passed: the failure is immediate.
        assertEquals("0", host.last("onChangeBannerState"));
    }

    // Gives the remote-config stand-in this config and starts the ads as Unity does.
    private void start(boolean showSplash, String config) throws Exception {
        // setupRemoteConfig reads what the host now holds, and pass(10) runs due main-looper work
        // before startAds.
        host.remoteConfig(json(config));
        SplashAdManager.getInstance().setupRemoteConfig();
        pass(10);
        ads.startAds("Unity", showSplash, "player1", true, true);
    }

    private static String json(String singleQuoted) {
        // Swaps every single quote, so config values here cannot contain an apostrophe.
        return singleQuoted.replace('\'', '"');
    }

    // Main-looper time passes at once: the ad stand-ins answer and count down on it.
    private static void pass(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due in that
        // span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View decor() {
        // Splash, native, video and full video views are searched from the window's root.
        return host.activity.getWindow().getDecorView();
    }

    // AdManager puts its banners in the container it added to the first activity of this JVM.
    private FrameLayout adContainer() throws Exception {
        // Reads a private field by reflection; renaming the field makes this throw
        // NoSuchFieldException.
        Field field = AdManager.class.getDeclaredField("adContainer");
        field.setAccessible(true);
        return (FrameLayout) field.get(ads);
    }

    // The first view painted in the stand-in's colour.
    private static View find(View view, int color) {
        // Depth-first and parent before children; only ColorDrawable backgrounds match, and null
        // comes back when no view in the tree does.
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), color);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View closeOf(View ad) {
        ArrayList<View> found = new ArrayList<>();
        // Matches by content description, not by shown text; get(0) throws if the ad has no such
        // view.
        ad.findViewsWithText(found, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }
}
