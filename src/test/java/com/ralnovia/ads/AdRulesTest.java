package com.ralnovia.ads;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.UnityTestHost;

import static android.os.Looper.getMainLooper;
import static com.ralnovia.ads.AdWeights.AdChannel.GDT;
import static com.ralnovia.ads.AdWeights.AdChannel.KS;
import static com.ralnovia.ads.AdWeights.AdChannel.TT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the ad jobs rest on: config parsing, channel picking, the per-day count, the video states. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private static final String AD = "'ad':{'tt_video':{'app_id':'5101','id':'tv1','on':'%s'},"
            + "'gdt_video':{'app_id':'1101','id':'gv1','on':'%s'},'gdt_banner':{'app_id':'1101','id':'gb1','on':'1'}}";
    private static final String NOTHING = "[Pay 0, IdleTime 0, HomeButton , Video 0|0|0|0|0|0, FullVideo 0|0, SplashState fail]";

    private UnityTestHost host;
    private final AdManager ads = AdManager.getInstance();

    @Before
    public void setUp() throws Exception { host = new UnityTestHost(); }

    @After
    public void tearDown() { host.stop(); }

    @Test
    public void configParsing() throws Exception {
        String on = String.format(AD, "1", "1");
        String video = "'video_channel':{'ad1':{'tt':'1','gdt':'1'},'percent':'30'}";
        // The version array's entry for this version (6.3.0) comes before the channel object.
        assertEquals("Video 0|30|0|0|0|0", startWith(on + "," + video
                + ",'video_extra':{'ad1':[{'version':'5.0.0','tt':'1'},{'version':'6.2.0,6.3.0','tt':'0','gdt':'0'}]}").get(3));
        assertEquals("Video 1|30|0|0|0|0", startWith(on + "," + video
                + ",'video_extra':{'ad1':[{'version':'5.0.0','tt':'0'}]}").get(3));
        // "on" 0 in the ad config zeroes the weight.
        assertEquals("Video 0|30|0|0|0|0", startWith(String.format(AD, "0", "0") + "," + video).get(3));
        assertEquals("Video 1|30|0|0|0|0", startWith(String.format(AD, "0", "1") + "," + video).get(3));
        startWith(String.format(AD, "1", "1").replace("'gb1','on':'1'", "'gb1','on':'0'")
                + ",'banner_channel':{'ad1':{'gdt':'1'}}");
        ads.showBanner("BOTTOM", 0);
        assertEquals("0", host.last("onChangeBannerState"));
        // "close" turns the slot off whatever its channel config says.
        assertEquals("Video 0|0|0|0|0|0", startWith(on + "," + video + ",'video_extra':'close'").get(3));
        assertEquals("FullVideo 0|0", startWith(on + ",'fullvideo_channel':{'ad1':{'tt':'1'},'time':'60'},'fullvideo_extra':'close'").get(4));
        assertEquals("SplashState fail", startWith(on + ",'splash_channel':{'ad1':{'gdt':'1'}},'splash_extra':'close'").get(5));
        startWith(on + ",'banner_channel':{'ad1':{'gdt':'1'}},'banner_extra':'close'");
        ads.showBanner("BOTTOM", 0);
        assertEquals(asList("0", "0"), host.heard("onChangeBannerState"));
        // Empty and invalid values all read as "off".
        assertEquals(NOTHING, startWith("").toString());
        assertEquals(NOTHING, startWith("'ad':'x','pay':'x','game_parameter':'x','home':'{}','video_channel':'[',"
                + "'fullvideo_channel':'{','splash_channel':'x','banner_channel':'x'").toString());
        ads.showBanner("BOTTOM", 0);
        assertEquals(asList("0", "0", "0"), host.heard("onChangeBannerState"));
    }

    @Test
    public void channelPickingAndAdWeightsOrder() {
        assertEquals("none", ads.pickChannel(0, 0, 0, 0, 0));
        assertEquals("none", ads.pickChannel(0, 0, 0, 0));
        assertEquals("none", ads.pickChannel(0, 0, 0));
        // Every range of the five-channel pick is reached in proportion; a zero weight never is.
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < 24000; i++) {
            counts.merge(ads.pickChannel(1, 1, 1, 1, 2), 1, Integer::sum);
            counts.merge("4:" + ads.pickChannel(0, 1, 0, 3), 1, Integer::sum);
            counts.merge("3:" + ads.pickChannel(1, 0, 1), 1, Integer::sum);
        }
        assertEquals(9, counts.size());
        for (String channel : asList("bd", "gdt", "oppo", "tt")) {
            assertNear(4000, counts.get(channel));
        }
        assertNear(8000, counts.get("gdt2"));
        assertNear(6000, counts.get("4:gdt"));
        assertNear(18000, counts.get("4:tt"));
        assertNear(12000, counts.get("3:bd"));
        assertNear(12000, counts.get("3:tt"));

        // AdWeights: a channel of weight 3 comes first three times as often as one of weight 1.
        AdWeights weights = AdWeights.getInstance();
        weights.setVideoWeights(3, 1);
        weights.setFullVideoWeights(1, 3);
        int ttFirst = 0, ksFirst = 0;
        for (int i = 0; i < 4000; i++) {
            List<AdWeights.AdChannel> video = weights.getVideoOrder();
            List<AdWeights.AdChannel> full = weights.getFullVideoOrder();
            assertTrue(video.size() == 2 && video.contains(TT) && video.contains(GDT) && full.size() == 2);
            ttFirst += video.get(0) == TT ? 1 : 0;
            ksFirst += full.get(0) == KS ? 1 : 0;
        }
        assertNear(3000, ttFirst);
        assertNear(3000, ksFirst);
        weights.setVideoWeights(0, 2);
        weights.setFullVideoWeights(0, 0);
        assertEquals(asList(GDT), weights.getVideoOrder());
        assertEquals(asList(), weights.getFullVideoOrder());
    }

    @Test
    public void dailyConfigCountsDaysFromFirstUse() {
        SharedPreferences prefs = host.activity.getSharedPreferences("tt_adc", 0);
        DailyAdConfig gdt = DailyAdConfig.getInstance();
        DailyAdConfigBackup tt = DailyAdConfigBackup.getInstance();
        StringBuilder days = new StringBuilder("{\"on\":\"1\",\"appid\":\"1101\"");
        for (int day = 1; day <= 5; day++) {
            days.append(",\"day").append(day).append("\":{\"b\":\"b").append(day).append("\",\"s\":\"\",\"v\":\"\",\"n\":\"\"}");
        }
        gdt.loadConfig(days + "}");
        tt.loadConfig(days + "}");
        // First use is day 1, stored with today's date.
        assertEquals("b1", gdt.getDayValue("b"));
        assertEquals(1, prefs.getInt("day", 0));
        assertEquals(date(0), prefs.getString("date", ""));
        // Two days later it is day 3, and stays so today; the two configs share the count.
        prefs.edit().putString("date", date(-2)).commit();
        assertEquals("b3", gdt.getDayValue("b"));
        assertEquals("b3", tt.getDayValue("b"));
        assertEquals(date(0), prefs.getString("date", ""));
        prefs.edit().putString("date", date(-1)).commit();
        assertEquals("b4", tt.getDayValue("b"));
        assertEquals("b4", gdt.getDayValue("b"));
        // Past day 5 the day-5 entry holds.
        prefs.edit().putInt("day", 4).putString("date", date(-3)).commit();
        assertEquals("b5", gdt.getDayValue("b"));
        // A date days ahead or unreadable gives no value.
        prefs.edit().putString("date", date(2)).commit();
        assertEquals("", gdt.getDayValue("b"));
        prefs.edit().putString("date", "soon").commit();
        assertEquals("", tt.getDayValue("b"));
        // "on" other than 1 keeps the config; a config missing its appid turns it off.
        prefs.edit().putString("date", date(0)).commit();
        gdt.loadConfig("{\"on\":\"0\"}");
        assertEquals("b5", gdt.getDayValue("b"));
        gdt.loadConfig("{\"on\":\"1\"}");
        assertEquals("", gdt.getDayValue("b"));
    }

    @Test
    public void rewardedVideoStateMachine() throws Exception {
        // Both channels weighted, the other one's slot id blank so only this one loads.
        for (String[] c : new String[][]{{"tt", "'gv1'"}, {"gdt", "'tv1'"}}) {
            String channel = c[0];
            int from = host.heard("onChangeVideoState").size();
            startWith(String.format(AD, "1", "1").replace(c[1], "''") + ",'video_channel':{'ad1':{'tt':'1','gdt':'1'}}");
            ads.loadVideoAds();
            assertFalse(channel, ads.isVideoReady());
            pass(100);
            assertTrue(channel, ads.isVideoReady());
            ads.showVideo();
            pass(100);
            // A show while the video still plays fails and loads the ad again.
            ads.showVideo();
            pass(100);
            assertTrue(channel, ads.isVideoReady());
            pass(5000);
            ads.showVideo();
            pass(5100);
            assertEquals(channel, asList("show", "fail", "reward", "show", "reward"), host.heard("onChangeVideoState").subList(from, from + 5));
        }
    }

    // Starts the ads with this remote config (single-quoted JSON members) and returns what Unity
    // heard, as "<method without onChange> <message>".
    private List<String> startWith(String members) throws Exception {
        int from = host.messages().size();
        host.remoteConfig(("{" + members + "}").replace('\'', '"'));
        SplashAdManager.getInstance().setupRemoteConfig();
        pass(10);
        ads.startAds("Unity", true, "player1", true, true);
        List<String> heard = new ArrayList<>();
        for (String message : host.messages().subList(from, host.messages().size())) {
            heard.add(message.replace("Unity onChange", ""));
        }
        return heard;
    }

    private static void pass(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String date(int daysFromNow) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    // Within 10% of what the weights make expected (many standard deviations for these counts).
    private static void assertNear(int expected, int actual) {
        assertTrue(actual + " is not near " + expected, Math.abs(actual - expected) < expected / 10);
    }
}
