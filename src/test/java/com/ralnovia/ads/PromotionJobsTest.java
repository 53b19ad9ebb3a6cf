package com.ralnovia.ads;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gq.hp.downloadlib.GameActivity;
import com.gq.hp.downloadlib.R;
import com.gq.hp.downloadlib.model.PushBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import support.UnityTestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8 to 11 as Unity calls them, on the example's push data. PushAar is set up once per JVM, so
 * jobs 9 to 11, which share its one fetch, run as one flow.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {
    /**
     * Toast text the library shows while the push data has not arrived. It is compared verbatim,
     * so it must match the library's string.
     */
    private static final String NO_TARGET = "尚未获得跳转信息";

    private UnityTestHost host;

    @Before
    public void setUp() throws Exception {
        // A fresh host per test gives a new activity, server and stdout capture.
        host = new UnityTestHost();
    }

    @After
    public void tearDown() {
        // Restores System.out and stops the server; otherwise the next host would take this one's
        // capture as its real output.
        host.stop();
    }

    // Job 8: the market page, unbound for the manifest's "ad1", bound to the channel's store
    // once that store is installed.
    @Test
    public void openMarketPrefersTheChannelsInstalledStore() {
        // There is no UMENG_CHANNEL in the metadata yet, so the intent names no package.
        MarketLauncher.getInstance().openMarket(host.activity, "com.example.tangram");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.tangram", intent.getDataString());
        assertNull(intent.getPackage());

        // A channel whose store is not installed still gives an unbound intent.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "oppo");
        MarketLauncher.getInstance().openMarket(host.activity, "com.example.tangram");
        assertNull(shadowOf(host.activity).getNextStartedActivity().getPackage());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.oppo.market";
        // The intent is bound to the store only once the store package is installed.
        shadowOf(host.activity.getPackageManager()).installPackage(store);
        MarketLauncher.getInstance().openMarket(host.activity, "com.example.tangram");
        intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.oppo.market", intent.getPackage());
        assertEquals("market://details?id=com.example.tangram", intent.getDataString());

        // No channel in the metadata: unbound.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.remove("UMENG_CHANNEL");
        MarketLauncher.getInstance().openMarket(host.activity, "com.example.tangram");
        assertNull(shadowOf(host.activity).getNextStartedActivity().getPackage());
    }

    // Jobs 9, 10 and 11 on one fetch of the example's push data.
    @Test
    public void homeIconsActionsAndShareAsUnityCallsThem() throws Exception {
        Application app = host.activity.getApplication();
        DownloadManager downloads = DownloadManager.getInstance();
        downloads.setChannel("Unity");
        downloads.reenter(); // as at game start, installs not yet allowed

        // Job 9: the icons; switch "0" blanks slot 2. Before the push data is in, the mini
        // program and the share have no target.
        downloads.fetchHomeIcons("1", "0", "1", "1");
        // Action 2 before the push data arrives gives only the toast, with no request.
        downloads.handleAction(2);
        assertEquals(NO_TARGET, ShadowToast.getTextOfLatestToast());
        // Reset after each check so the next assertion, and the assertNull further down, see only
        // new toasts.
        ShadowToast.reset();
        downloads.openWeChat("example/drawing.png", 0);
        assertEquals(NO_TARGET, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Waits up to 10 s of looper time. Slot 2 comes back as an empty string because of the
        // second switch, "0".
        assertTrue(host.await("Unity onChangeHomeIcon {\"lefttop1Sprite\":\"https://push.example/icon/game.png\","
                + "\"lefttop2Sprite\":\"\",\"lefttop3Sprite\":\"https://push.example/icon/tangram.png\","
                + "\"lefttop4Sprite\":\"https://push.example/icon/colors.png\"}", 10000));

        // Job 10, action 1: the game page with the recommended games.
        downloads.handleAction(1);
        // Started from the Application, not the Unity activity, so it is read from shadowOf(app).
        Intent game = shadowOf(app).getNextStartedActivity();
        // Unchecked cast; index 1 is the second recommended game in the example data.
        List<PushBean.RecGameBean> recGames = (List<PushBean.RecGameBean>) game.getSerializableExtra("recgame");
        assertEquals("102", recGames.get(1).getGame_id());
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        AppCompatActivity page = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        // GameActivity, built from the same intent, shows exactly one view under its content root.
        assertEquals(1, ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount());

        // Action 2 and job 11: with the push data in, both requests reach the WeChat SDK (which
        // refuses them, WeChat not being installed here).
        downloads.handleAction(2);
        // The SDK's own log line shows the request got as far as the WeChat SDK.
        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "sendReq failed"));
        downloads.openWeChat("example/drawing.png", 0);
        assertTrue(logged("WechatShareUtil", " sendReq:false"));
        // No toast since the reset: with the push data in, neither call falls back to the
        // no-target toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Action 3: the APK downloads with its notification; installs are not allowed yet, so the
        // settings page opens.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Slot 0 reports "none" until a download starts.
        assertEquals("none", downloads.queryDownloadState(0));
        downloads.handleAction(3);
        // Waits up to 10 s. The APK's 98575 bytes appear as both the amount done and the total.
        awaitState(0, "complete|98575|98575");
        View first = contentOf(notifications.getNotification(1));
        assertEquals("tangram.apk", ((TextView) first.findViewById(R.id.noti_name)).getText().toString());
        // 98575 / 1048576 is about 0.094, shown as 0.09M; done equals total, so 100%.
        assertEquals("0.09M/0.09M  ( 100% )", ((TextView) first.findViewById(R.id.noti_des)).getText().toString());
        assertEquals("完成", ((Button) first.findViewById(R.id.noti_btn)).getText().toString());
        // Installs are not yet allowed after reenter, so the unknown-sources page for this package
        // opens.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Back from the settings with installs allowed: the installer opens on the APK.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Registers an installer for VIEW of the APK type, so the install intent resolves to an
        // activity.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        // Drains the activities started so far, so the next one read is the install intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        downloads.reenter();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The APK is handed over as a content URI from the app's provider, not as a file path.
        assertEquals("content://com.example.puzzlegame.installProvider/download/tangram.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // After destroy the notification's button does nothing.
        downloads.destroy();
        Notification done = notifications.getNotification(1);
        contentOf(done).findViewById(R.id.noti_btn).performClick();
        // Gives any click handling 100 ms to run before checking.
        host.run(100);
        // Same object: the click posted no new notification under id 1.
        assertSame(done, notifications.getNotification(1));
    }

    private void awaitState(int index, String state) {
        // At most 500 steps of 20 ms, about 10 s, before the final assert reports the last state.
        for (int i = 0; i < 500 && !DownloadManager.getInstance().queryDownloadState(index).equals(state); i++) {
            host.run(20);
        }
        assertEquals(state, DownloadManager.getInstance().queryDownloadState(index));
    }

    private static boolean logged(String tag, String text) {
        // True if any message under the tag contains the text; an exact match is not needed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private View contentOf(Notification notification) {
        // Inflates the RemoteViews into a throwaway parent so its views can be read and clicked.
        return notification.contentView.apply(host.activity, new FrameLayout(host.activity));
    }
}
