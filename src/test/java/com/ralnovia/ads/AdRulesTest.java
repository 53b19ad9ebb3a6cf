package com.ralnovia.ads;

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
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the ad jobs rest on: config parsing, channel picking, the per-day count, the video states. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Two %s: the 'on' of tt_video, then the 'on' of gdt_video.
     */
    private static final String AD = "'ad':{'tt_video':{'app_id':'5101','id':'tv1','on':'%s'},"
            + "'gdt_video':{'app_id':'1101','id':'gv1','on':'%s'},'gdt_banner':{'app_id':'1101','id':'gb1','on':'1'}}";
    /**
     * What Unity hears when nothing parses, with each 'Unity onChange' cut off: zeros, an empty
     * home button, a failed splash.
     */
    private static final String NOTHING = "[Pay 0, IdleTime 0, HomeButton , Video 0|0|0|0|0|0, FullVideo 0|0, SplashState fail]";

    private UnityTestHost host;
    private final AdManager ads = AdManager.getInstance();

    @Before
    public void setUp() throws Exception { host = new UnityTestHost(); }

    @After
    public void tearDown() { host.stop(); }

    @Test
    public void configParsing() throws Exception {
        // With both 'on' at 1, weights come only from the channel and version config.
        String on = String.format(AD, "1", "1");
        String video = "'video_channel':{'ad1':{'tt':'1','gdt':'1'},'percent':'30'}";
        // The version array's entry for this version (6.3.0) comes before the channel object.
        assertEquals("Video 0|30|0|0|0|0", startWith(on + "," + video
                + ",'video_extra':{'ad1':[{'version':'5.0.0','tt':'1'},{'version':'6.2.0,6.3.0','tt':'0','gdt':'0'}]}").get(3));
        // No entry lists 6.3.0, so the channel object's weights stand and the first field is 1.
        assertEquals("Video 1|30|0|0|0|0", startWith(on + "," + video
                + ",'video_extra':{'ad1':[{'version':'5.0.0','tt':'0'}]}").get(3));
        // "on" 0 in the ad config zeroes the weight.
        assertEquals("Video 0|30|0|0|0|0", startWith(String.format(AD, "0", "0") + "," + video).get(3));
        // Banner 'on' 0 works alike: showBanner answers '0' at once.
        startWith(String.format(AD, "1", "1").replace("'gb1','on':'1'", "'gb1','on':'0'")
                + ",'banner_channel':{'ad1':{'gdt':'1'}}");
        ads.showBanner("BOTTOM", 0);
        assertEquals("0", host.last("onChangeBannerState"));
        // "close" turns the slot off whatever its channel config says.
        assertEquals("Video 0|0|0|0|0|0", startWith(on + "," + video + ",'video_extra':'close'").get(3));
        // Indexes follow the order Unity hears: 3 is Video, 4 FullVideo, 5 SplashState.
        assertEquals("FullVideo 0|0", startWith(on + ",'fullvideo_channel':{'ad1':{'tt':'1'},'time':'60'},'fullvideo_extra':'close'").get(4));
        assertEquals("SplashState fail", startWith(on + ",'splash_channel':{'ad1':{'gdt':'1'}},'splash_extra':'close'").get(5));
        startWith(on + ",'banner_channel':{'ad1':{'gdt':'1'}},'banner_extra':'close'");
        ads.showBanner("BOTTOM", 0);
        // The second '0' comes from the closed banner slot; the first came from 'on' 0.
        assertEquals(asList("0", "0"), host.heard("onChangeBannerState"));
        // Empty and invalid values all read as "off".
        assertEquals(NOTHING, startWith("").toString());
        // Members of the wrong type or unparsable text read as absent; nothing throws.
        assertEquals(NOTHING, startWith("'ad':'x','pay':'x','game_parameter':'x','home':'{}','video_channel':'[',"
                + "'fullvideo_channel':'{','splash_channel':'x','banner_channel':'x'").toString());
        // So do weights that are not numbers.
        assertEquals(NOTHING, startWith("'video_channel':{'ad1':{'tt':''}},'fullvideo_channel':{'ad1':{'ks':'x'}},"
                + "'splash_channel':{'ad1':{'gdt':'one'}},'banner_channel':{'ad1':{'gdt':''}}").toString());
        ads.showBanner("BOTTOM", 0);
        // The third '0' comes from the blank-weight banner.
        assertEquals(asList("0", "0", "0"), host.heard("onChangeBannerState"));
    }

    @Test
    public void channelPicking() {
        // All-zero weights give 'none' in the five-, four- and three-weight forms.
        assertEquals("none", ads.pickChannel(0, 0, 0, 0, 0));
        assertEquals("none", ads.pickChannel(0, 0, 0, 0));
        assertEquals("none", ads.pickChannel(0, 0, 0));
        // Every range of the five-channel pick is reached in proportion; a zero weight never is.
        Map<String, Integer> counts = new HashMap<>();
        // 24000 rounds each. Weights 1,1,1,1,2 give 24000/6 = 4000 per unit, so 8000 for gdt2.
        // Weights 0,1,0,3 give 6000 and 18000, and 1,0,1 gives 12000 each.
        for (int i = 0; i < 24000; i++) {
            counts.merge(ads.pickChannel(1, 1, 1, 1, 2), 1, Integer::sum);
            counts.merge("4:" + ads.pickChannel(0, 1, 0, 3), 1, Integer::sum);
            counts.merge("3:" + ads.pickChannel(1, 0, 1), 1, Integer::sum);
        }
        // 5 + 2 + 2 names, so no zero-weight channel ever came out.
        assertEquals(9, counts.size());
        for (String channel : asList("bd", "gdt", "oppo", "tt")) {
            assertNear(4000, counts.get(channel));
        }
        assertNear(8000, counts.get("gdt2"));
        assertNear(6000, counts.get("4:gdt"));
        assertNear(18000, counts.get("4:tt"));
        assertNear(12000, counts.get("3:bd"));
        assertNear(12000, counts.get("3:tt"));
    }

    // Past day 5 the day-5 entry holds.
    @Test
    public void dailyConfigKeepsDayFiveAfterIt() {
        // Day 4 stored three days back makes today day 7 (4 + 3), past the last entry.
        host.activity.getSharedPreferences("tt_adc", 0).edit().putInt("day", 4).putString("date", date(-3)).commit();
        DailyAdConfig.getInstance().loadConfig("{\"on\":\"1\",\"appid\":\"1101\",\"day5\":{\"b\":\"b5\",\"s\":\"\",\"v\":\"\",\"n\":\"\"}}");
        assertEquals("b5", DailyAdConfig.getInstance().getDayValue("b"));
    }

    // A show while the video still plays fails and loads the ad again, in each channel's code.
    @Test
    public void showWhileTheVideoPlaysFailsAndReloads() throws Exception {
        // Both channels weighted, the other one's slot id blank so only this one loads.
        for (String[] c : new String[][]{{"tt", "'gv1'"}, {"gdt", "'tv1'"}}) {
            String channel = c[0];
            int from = host.heard("onChangeVideoState").size();
            startWith(String.format(AD, "1", "1").replace(c[1], "''") + ",'video_channel':{'ad1':{'tt':'1','gdt':'1'}}");
            ads.loadVideoAds();
            pass(100);
            ads.showVideo();
            pass(100);
            ads.showVideo();
            // The failed show marks the video not ready until its reload lands.
            assertFalse(channel, ads.isVideoReady());
            pass(100);
            // Reloaded within 100 ms.
            assertTrue(channel, ads.isVideoReady());
            assertEquals(channel, asList("show", "fail"), host.heard("onChangeVideoState").subList(from, host.heard("onChangeVideoState").size()));
            // Lets the first show play out before the next channel starts.
            pass(5000);
        }
    }

    // Starts the ads with this remote config (single-quoted JSON members) and returns what Unity
    // heard, as "<method without onChange> <message>".
    private List<String> startWith(String members) throws Exception {
        int from = host.messages().size();
        host.remoteConfig(("{" + members + "}").replace('\'', '"'));
        SplashAdManager.getInstance().setupRemoteConfig();
        // 10 ms on the main looper between setupRemoteConfig and startAds.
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
        // The L makes the product a long; as an int, 25 days or more would overflow (25 × 86400000
        // > 2^31 − 1).
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    // Within 10% of what the weights make expected (many standard deviations for these counts).
    private static void assertNear(int expected, int actual) {
        // Integer tolerance: 400 for 4000, against a standard deviation near 58 (sqrt(24000 × 1/6
        // × 5/6)), about 7 of them.
        assertTrue(actual + " is not near " + expected, Math.abs(actual - expected) < expected / 10);
    }
}
