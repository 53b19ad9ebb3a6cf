/*
 * Drives PushAar against a ProductServer fed from a temporary data folder, then a small local HTTP
 * server that serves one apk. The single test loads the push data, checks the three icon strings
 * and index bounds, and pauses, resumes and completes a download through the notification button,
 * reading the state string that awaitState polls. Waiting is done by running the host in short
 * steps up to a fixed limit.
 */
package com.gq.hp.downloadlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.FrameLayout;

import com.gq.hp.downloadlib.http.HttpSender;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import standin.ProductServer;
import support.UnityTestHost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the promotion jobs, on their own server stand-in and data (PushAar is set up
 * once per JVM, so they run as one flow).
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionRulesTest {
    private UnityTestHost host;
    private ProductServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        host = new UnityTestHost();
        // A fresh folder per test, so files written by write() are seen only by this test's
        // server.
        data = Files.createTempDirectory("push-data").toFile();
        server = ProductServer.start(data);
        // Points HttpSender.SERVER_PROPERTY at this test's server; as a JVM-wide property it stays
        // set until changed again.
        System.setProperty(HttpSender.SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        host.stop();
    }

    // Push data -> the three icon strings: installed apps and names leaving the download folder
    // are left out, the rest joined by "||"; a game without all its ids gives "". Then the index
    // checks count only the kept entries, and a kept entry's notification button pauses its
    // download, continues it from where it stopped and, once it is done, takes the notification away.
    @Test
    public void pushDataIconStringsIndexChecksAndNotificationButton() throws Exception {
        // Four apks: one whose package is installed below, one whose file name climbs out of the
        // download folder, and two that are kept; also two mini programs and one game.
        write("GetPushData.json", "{\"apklist\":[" + apk("installed", "installed.apk") + "," + apk("escape", "../x.apk")
                + "," + apk("one", "one.apk") + "," + apk("two", "two.apk") + "],"
                + "\"xcxlist\":[{\"app_id\":\"wx1\",\"xcx_id\":\"gh1\",\"btn_icon_url\":\"m1\"},"
                + "{\"app_id\":\"wx2\",\"xcx_id\":\"gh2\",\"to_url\":\" \",\"btn_icon_url\":\"m2\"}],"
                + "\"gamelist\":[{\"app_id\":\"g1\",\"insert_ad\":\"i1\",\"btn_icon_url\":\"game\"}]}");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Installing this package name makes the first apk count as installed.
        shadowOf(host.activity.getPackageManager()).installPackage(installed);

        final List<String[]> results = new ArrayList<>();
        PushAar.getInstance().init(host.activity, "ad1");
        PushAar.getInstance().getResource(new GetResResult() {
            @Override
            public void success(String[] result) {
                results.add(result);
            }

            @Override
            public void fail(String s) {
                results.add(new String[]{"fail " + s});
            }
        });
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            host.run(20);
        }
        assertArrayEquals(new String[]{"https://push.example/icon/one.png||https://push.example/icon/two.png", "m1||m2", ""},
                results.get(0));

        // Indexes are zero-based over kept entries: with two mini programs, 1 is the second and 2
        // is past the end; with apks one and two kept, 2 is past the end while 1, below, is
        // two.apk.
        TurnToManager.getInstance().turnToXcx(1);
        assertNull(ShadowToast.getTextOfLatestToast());
        TurnToManager.getInstance().turnToXcx(2);
        assertEquals("尚未获得跳转信息", ShadowToast.getTextOfLatestToast());
        PushAar.getInstance().startDownload(2);
        assertEquals("暂无资源", ShadowToast.getTextOfLatestToast());

        // two.apk comes from a server that sends its first half, then holds the rest until released.
        final byte[] apk = new byte[256 * 1024];
        // A fixed seed gives the same bytes each run, so the final file can be compared byte for
        // byte.
        new Random(5).nextBytes(apk);
        final CountDownLatch release = new CountDownLatch(1);
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        HttpServer apkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        apkServer.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // A header such as bytes=131072- leaves only its digits, 131072, as the offset.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            try {
                exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
                OutputStream out = exchange.getResponseBody();
                if (range == null) {
                    out.write(apk, 0, apk.length / 2);
                    out.flush();
                    // Holds the first answer here so the test can press pause while the download
                    // is loading.
                    release.await();
                    from = apk.length / 2;
                }
                out.write(apk, from, apk.length - from);
            } catch (Exception e) {
                // the paused download has closed the connection
            } finally {
                exchange.close();
            }
        });
        apkServer.start();
        System.setProperty(HttpSender.SERVER_PROPERTY, "http://127.0.0.1:" + apkServer.getAddress().getPort());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE));
        PushAar.getInstance().startDownload(1);
        // Waits until the download reports loading, then presses the button while the server holds
        // back the second half.
        awaitState("loading|");
        clickButton(notifications.getNotification(2));
        // Released only after the pause, so the paused download never receives the rest of its
        // first answer.
        release.countDown();
        String paused = awaitState("pause|");
        // The state reads as pause|<bytes>, and that byte count must equal the file on disk.
        String location = paused.split("\\|")[1];
        File file = new File(Environment.getExternalStorageDirectory(), "download/two.apk");
        assertEquals(location, String.valueOf(file.length()));
        clickButton(notifications.getNotification(2));
        // The resume must finish at 262144 of 262144 bytes, the full 256 KiB.
        awaitState("complete|262144|262144");
        // Exactly two requests: the first without a Range header, recorded as "null", and the
        // resume starting at the paused offset.
        assertEquals(asList("null", "bytes=" + location + "-"), ranges);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        clickButton(notifications.getNotification(2));
        assertNull(notifications.getNotification(2));
        apkServer.stop(0);
    }

    private String awaitState(String prefix) {
        // Polls up to 500 steps of 20 ms; the assertion message is the last state seen.
        for (int i = 0; i < 500 && !PushAar.getInstance().getDownloadState(1).startsWith(prefix); i++) {
            host.run(20);
        }
        String state = PushAar.getInstance().getDownloadState(1);
        assertTrue(state, state.startsWith(prefix));
        return state;
    }

    private void clickButton(Notification notification) {
        // The notification's RemoteViews are inflated into a throwaway parent to reach and click
        // its button, then the host runs 100 ms for the click to take effect.
        notification.contentView.apply(host.activity, new FrameLayout(host.activity)).findViewById(R.id.noti_btn).performClick();
        host.run(100);
    }

    private static String apk(String name, String fileName) {
        return "{\"apk_url\":\"https://push.example/apk/" + name + ".apk\",\"pg_name\":\"com.example." + name
                + "\",\"app_name\":\"" + fileName + "\",\"btn_icon_url\":\"https://push.example/icon/" + name + ".png\"}";
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes("UTF-8"));
    }
}
