package com.gq.hp.downloadlib;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.gq.hp.downloadlib.download.DownloadConstant;
import com.gq.hp.downloadlib.download.DownloadHelper;
import com.gq.hp.downloadlib.download.DownloadStatus;
import com.gq.hp.downloadlib.download.FileInfo;
import com.gq.hp.downloadlib.download.bean.DownloadInfo;
import com.gq.hp.downloadlib.download.db.DbHolder;
import com.gq.hp.downloadlib.http.HttpSender;
import com.ralnovia.ads.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.ProductServer;
import support.UnityTestHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the promotion jobs, each set-up on its own server stand-in and data. Only the
 * first test sets PushAar up (once per JVM); the download test does not use it.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionRulesTest {
    private UnityTestHost host;
    private ProductServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        host = new UnityTestHost();
        data = Files.createTempDirectory("push-data").toFile();
        server = ProductServer.start(data);
        System.setProperty(HttpSender.SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        host.stop();
    }

    // Push data -> the three icon strings: installed apps and names leaving the download folder
    // are left out, the rest joined by "||"; a game without all its ids gives "". Then the index
    // checks count only the kept entries.
    @Test
    public void pushDataIconStringsAndIndexChecks() throws Exception {
        write("GetPushData.json", "{\"apklist\":[" + apk("installed", "installed.apk") + "," + apk("escape", "../x.apk")
                + "," + apk("one", "one.apk") + "," + apk("two", "two.apk") + "],"
                + "\"xcxlist\":[{\"app_id\":\"wx1\",\"xcx_id\":\"gh1\",\"btn_icon_url\":\"m1\"},"
                + "{\"app_id\":\"wx2\",\"xcx_id\":\"gh2\",\"to_url\":\" \",\"btn_icon_url\":\"m2\"}],"
                + "\"gamelist\":[{\"app_id\":\"g1\",\"insert_ad\":\"i1\",\"btn_icon_url\":\"game\"}]}");
        Files.copy(new File("example/data/colors.apk").toPath(), new File(data, "two.apk").toPath());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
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

        TurnToManager.getInstance().turnToXcx(1);
        assertNull(ShadowToast.getTextOfLatestToast());
        TurnToManager.getInstance().turnToXcx(2);
        assertEquals("尚未获得跳转信息", ShadowToast.getTextOfLatestToast());
        PushAar.getInstance().startDownload(2);
        assertEquals("暂无资源", ShadowToast.getTextOfLatestToast());
        PushAar.getInstance().startDownload(1);
        for (int i = 0; i < 500 && !PushAar.getInstance().getDownloadState(1).startsWith("complete"); i++) {
            host.run(20);
        }
        assertEquals("complete|98574|98574", PushAar.getInstance().getDownloadState(1));
        assertTrue(server.requests().contains("GET /apk/two.apk"));
    }

    // DownloadHelper's states, stored in DbHolder: a pause keeps the partial file and its
    // position, the next start asks for the rest with a Range request (the bytes already there
    // are kept, so a changed head on the server proves it), a finished download starts over, a
    // missing file fails.
    @Test
    public void downloadPausesAndResumesFromTheStoredPosition() throws Exception {
        byte[] apk = new byte[4 * 1024 * 1024];
        new Random(5).nextBytes(apk);
        write("big.apk", apk);
        Application app = host.activity.getApplication();
        final List<FileInfo> states = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add((FileInfo) intent.getSerializableExtra(DownloadConstant.EXTRA_INTENT_DOWNLOAD));
            }
        }, new IntentFilter("rules_download"));
        String url = "https://push.example/apk/big.apk";
        File file = new File(app.getFilesDir(), "download/big.apk");
        String id = new DownloadInfo(url, file, "rules_download").getUniqueId();

        DownloadHelper.getInstance().addTask(url, file, "rules_download").submit(app);
        DownloadHelper.getInstance().pauseTask(url, file, "rules_download").submit(app);
        awaitLast(states, DownloadStatus.PAUSE);
        FileInfo paused = new DbHolder(app).getFileInfo(id);
        assertEquals(DownloadStatus.PAUSE, paused.getDownloadStatus());
        assertEquals(apk.length, paused.getSize());
        assertEquals(file.length(), paused.getDownloadLocation());
        assertTrue(paused.getDownloadLocation() > 0 && paused.getDownloadLocation() < apk.length);

        byte[] changed = apk.clone();
        Arrays.fill(changed, 0, 64 * 1024, (byte) 7);
        write("big.apk", changed);
        states.clear();
        DownloadHelper.getInstance().addTask(url, file, "rules_download").submit(app);
        awaitLast(states, DownloadStatus.COMPLETE);
        assertEquals(paused.getDownloadLocation(), states.get(0).getDownloadLocation());
        byte[] expected = changed.clone();
        System.arraycopy(apk, 0, expected, 0, (int) paused.getDownloadLocation());
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        assertEquals(DownloadStatus.COMPLETE, new DbHolder(app).getFileInfo(id).getDownloadStatus());

        states.clear();
        DownloadHelper.getInstance().addTask(url, file, "rules_download").submit(app);
        awaitLast(states, DownloadStatus.COMPLETE);
        assertEquals(0, states.get(0).getDownloadLocation());
        assertArrayEquals(changed, Files.readAllBytes(file.toPath()));

        states.clear();
        DownloadHelper.getInstance().addTask("https://push.example/apk/missing.apk", file, "rules_download").submit(app);
        awaitLast(states, DownloadStatus.FAIL);
    }

    private void awaitLast(List<FileInfo> states, int status) {
        for (int i = 0; i < 500 && (states.isEmpty() || states.get(states.size() - 1).getDownloadStatus() != status); i++) {
            host.run(20);
        }
        assertEquals(status, states.get(states.size() - 1).getDownloadStatus());
    }

    private static String apk(String name, String fileName) {
        return "{\"apk_url\":\"https://push.example/apk/" + name + ".apk\",\"pg_name\":\"com.example." + name
                + "\",\"app_name\":\"" + fileName + "\",\"btn_icon_url\":\"https://push.example/icon/" + name + ".png\"}";
    }

    private void write(String name, String text) throws Exception {
        write(name, text.getBytes("UTF-8"));
    }

    private void write(String name, byte[] bytes) throws Exception {
        Files.write(new File(data, name).toPath(), bytes);
    }
}
