/*
 * Drives ParentsSocialManager and the web page bridges the way the host engine and page script do,
 * on a UnityTestHost that records sent messages, the product server's request lines and the
 * dialogs shown. Each test finds the latest dialog's WebView, takes its "android" JavaScript
 * interface and calls bridge methods directly, then reads back the last evaluated script, toasts,
 * messages and requests. Async steps are awaited by running the host in 20 ms steps up to a limit;
 * hm and timeContext are shared with ParentsCenterRulesTest.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.R;
import com.gq.hp.downloadlib.adapter.RecommendAdapter;
import com.gq.hp.downloadlib.commen.LoginStateHolder;
import com.gq.hp.downloadlib.socialcenter.SocialCenter;
import com.gq.hp.downloadlib.utils.SpUtil;
import com.ralnovia.ads.ParentsSocialManager;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import support.UnityTestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 to 18: the parents centre, sex page, VIP purchase, avatar, user image upload, social
 * centre and recommend rows, called as Unity and the page's script call them.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentsSocialJobsTest {

    /**
     * The singleton is shared by every test in the JVM.
     */
    private final ParentsSocialManager manager = ParentsSocialManager.getInstance();
    private UnityTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new UnityTestHost();
        // Reset before each test, since the static flag outlives each host.
        LoginStateHolder.mInitSex = false;
        // TimeManager keeps the first test's context: start each test with no limits and no count.
        TimeManager.getInstance(host.activity.getApplication()).cancelFuture();
        // Blanks both saved values so no limits or count carry over.
        SpUtil.putString(timeContext(), "timeLimit", "");
        SpUtil.putString(timeContext(), "timeUse", "");
    }

    @After
    public void tearDown() {
        // getInstance(null) still returns the instance made earlier, whose context was kept.
        TimeManager.getInstance(null).cancelFuture();
        host.stop();
    }

    // Job 12: init, the parents page and its eye, ad and time-limit settings.
    @Test
    public void parentsCentreSettings() {
        manager.init("Unity");
        // The eye message comes at once; the MSG one is awaited for up to 5 s.
        assertTrue(host.messages().contains("Unity onChangePC_EYE -1"));
        assertTrue(host.await("Unity onChangePC_MSG 0", 5000));
        manager.showParentsCenterPage(false);
        host.run(100);
        // After 100 ms of host run the page has been told to show page 0.
        assertEquals("setPage_FA('0')", lastJs());
        H5AndAndroidCaller page = page();
        page.eyesMode("1");
        page.adSwitched("0");
        // As this test sets it, adSwitched("0") is reported as ADS 1 while getInitAdSwitch still
        // reads "0".
        assertTrue(host.messages().containsAll(Arrays.asList("Unity onChangePC_EYE 1", "Unity onChangeADS 1")));
        assertEquals("1", page.getInitEyesMode());
        assertEquals("0", page.getInitAdSwitch());
        page.workdayOpen(true);
        page.workdayUse("2小时");
        page.weekendRest("10分钟");
        // Closing dismisses the dialog and saves the limits, which initTimeLimit reads back.
        page.close();
        assertFalse(dialog().isShowing());
        TimeLimitBean saved = TimeManager.getInstance(null).initTimeLimit();
        assertTrue(saved.isWorkdayOpen());
        assertEquals("2小时", saved.getWorkdayUse());
        assertEquals("10分钟", saved.getWeekendRest());
    }

    // Job 12: closing the page during a rest period opens the rest page with the rest's end, and
    // the page can't close the rest before it ends.
    @Test
    public void restPeriodOpensRestPage() throws Exception {
        manager.init("Unity");
        manager.showParentsCenterPage(false);
        host.run(100);
        H5AndAndroidCaller page = page();
        // Both day kinds get the same window around now, so the test holds on any weekday.
        page.workdayOpen(true);
        page.weedendOpen(true);
        page.workdayBegin(hm(-60));
        page.workdayEnd(hm(60));
        page.weekendBegin(hm(-60));
        page.weekendEnd(hm(60));
        // A saved rest with 300 s left, written before close so the close sees it.
        SpUtil.putString(timeContext(), "timeUse", "{\"type\":1,\"leftTime\":300000}");
        long before = System.currentTimeMillis();
        page.close();
        // Within 80 ms the page switches to page 1; 200 ms more brings setRest_FA with the end in
        // ms.
        host.run(80);
        assertEquals("setPage_FA('1')", lastJs());
        host.run(200);
        assertTrue(lastJs(), lastJs().startsWith("setRest_FA('"));
        // Stripping non-digits leaves the end time, which must lie about 300 s after the close.
        long end = Long.parseLong(lastJs().replaceAll("\\D", ""));
        assertTrue(end > before + 290000 && end <= System.currentTimeMillis() + 300000);
        assertTrue(dialog().isShowing());
        // closeRest during the rest shows a toast and leaves the dialog up.
        page.closeRest();
        assertEquals("休息时间尚未结束", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
    }

    // Job 12: the page's login -> sex and purchase check; a logged-in user's likes; logoff.
    @Test
    public void loginLikesAndLogoff() throws Exception {
        manager.init("Unity");
        manager.showParentsCenterPage(false);
        host.run(100);
        H5AndAndroidCaller page = page();
        page.saveLoginState("1001", "", "Lily", "1", "2019-5-1", "Hangzhou");
        page.logined("1001");
        // The sex message is sent at once on login; the VIP answer and the item-check request
        // follow asynchronously.
        assertTrue(host.messages().contains("Unity onChangePC_SEX 1"));
        assertTrue(host.await("Unity onChangePC_VIP video_0", 5000));
        assertTrue(requested("GET /app/itemcheck?uid=1001&"));

        manager.init("Unity");
        // A second init with the user logged in answers MSG 12 from the server data instead of 0.
        assertTrue(host.await("Unity onChangePC_MSG 12", 5000));

        File kept = new File(host.activity.getFilesDir(), "drawing.dat");
        // A file in the app's files folder, which logoff must delete.
        Files.write(kept.toPath(), new byte[]{1});
        page.logoff();
        assertFalse(kept.exists());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.activity.isFinishing());
        // After logoff the saved login state is back to uid -1.
        assertEquals("-1", new Gson().fromJson(page.getLoginState(), LoginStateBean.class).getUid());
    }

    // Job 12: what the page asks and sends: company, package, visibility, feedback, verify code.
    @Test
    public void pageAnswers() throws Exception {
        manager.init("Unity");
        manager.showParentsCenterPage(false);
        host.run(100);
        H5AndAndroidCaller page = page();
        // Company name and flags come from the host's setup; the parents page hides the account
        // and answers true for only-permission.
        assertEquals("Example Games Co.", page.getCompanyName());
        assertEquals(host.activity.getPackageName(), page.getPackageName());
        assertFalse(page.getAccountVisiable());
        assertTrue(page.getIsOnlyPermission());
        page.sendFeed("too many ads", "13800000000");
        page.getVerifyCode("13800000000", "1");
        assertTrue(awaitRequest("GET /app/verifycode?phone=13800000000&type=1"));
        // Feedback is a POST, awaited after the verify-code GET.
        assertTrue(awaitRequest("POST /app/feedback "));
        String feedback = "";
        for (String request : host.server.requests()) {
            if (request.startsWith("POST /app/feedback ")) {
                // The recorded request is URL-encoded, so it is decoded before the text is
                // searched; the last feedback request wins.
                feedback = URLDecoder.decode(request, "UTF-8");
            }
        }
        assertTrue(feedback, feedback.contains("uid=-1") && feedback.contains("too many ads"));
    }

    // Job 13: the sex page keeps the guest's sex and hides the account.
    @Test
    public void sexPage() {
        manager.init("Unity");
        manager.showSexPage(true);
        host.run(100);
        assertEquals("setPage_FA('0')", lastJs());
        H5AndAndroidCaller page = page();
        assertFalse(page.getAccountVisiable());
        // The sex page, unlike the parents page, answers false for only-permission.
        assertFalse(page.getIsOnlyPermission());
        LoginStateBean guest = new Gson().fromJson(page.getLoginState(), LoginStateBean.class);
        assertEquals("-1", guest.getUid());
        // A guest keeps uid -1 and babySex true.
        assertTrue(guest.getBabySex());
    }

    // Jobs 14 and 18: a guest logs in first, then item check, prepay, WeChat request, pay result,
    // pay check; getAppId gives the prepared order's app id.
    @Test
    public void vipPurchase() {
        manager.init("Unity");
        manager.openPayPage();
        // Without a login, openPayPage shows a toast and then page 2, where the guest logs in.
        assertEquals("请您先进行登录", ShadowToast.getTextOfLatestToast());
        host.run(100);
        assertEquals("setPage_FA('2')", lastJs());
        page().saveLoginState("2002", "", "Tom", "0", "2019-5-1", "Hangzhou");
        page().logined("2002");
        assertTrue(awaitRequest("GET /app/pay_prepay?uid=2002&"));
        // Polls up to 100 steps of 20 ms until the prepay answer's app id is held.
        for (int i = 0; i < 100 && !"wx0001".equals(manager.getAppId()); i++) {
            host.run(20);
        }
        assertEquals("wx0001", manager.getAppId());
        // The order was prepared and handed to WeChat on the main looper; nothing is reported
        // until WeChat answers.
        assertFalse(host.messages().toString().contains("onChangePC_VIP"));
        // Marked paid before the WeChat answer, so the pay check that follows finds the purchase.
        host.server.markPaid("2002");
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // errCode 0 is a successful payment; the VIP message and a pay check with the order id
        // follow.
        manager.onPayResponse(resp);
        assertTrue(host.await("Unity onChangePC_VIP video_1", 5000));
        assertTrue(requested("GET /app/pay_check?uid=2002&itemid=v1&type=VIP&orderid=order-1"));
    }

    // Job 15: the page's changeIcon asks for storage, then opens the picker; the picked image
    // goes to the upload (which can't reach OSS here).
    @Test
    public void avatarChange() {
        manager.init("Unity");
        manager.showParentsCenterPage(false);
        host.run(100);
        page().changeIcon("draw-1.png", "{\"BucketName\":\"example-bucket\",\"AccessKeyId\":\"STS.example\","
                + "\"AccessKeySecret\":\"secret\",\"SecurityToken\":\"token\"}");
        ShadowActivity activity = shadowOf(host.activity);
        // 101 is PermissionsUtil's request code.
        assertEquals(101, activity.getLastRequestedPermission().requestCode);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so the picker opens next.
        manager.onPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        // 100 is the picker's request code, kept apart from the permission's 101.
        assertEquals(100, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Returns the picked file as a file Uri; the upload starts with a toast.
        manager.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("example/drawing.png"))));
        assertEquals("头像上传中..", ShadowToast.getTextOfLatestToast());
    }

    // Job 16: a guest logs in first, then preupload -> OSS (unreachable) -> 0; a missing file
    // gives 0 at once.
    @Test
    public void userImageUpload() {
        manager.init("Unity");
        manager.uploadUserImage("example/drawing.png", "draw");
        assertEquals("请先进行登录", ShadowToast.getTextOfLatestToast());
        host.run(100);
        assertEquals("setPage_FA('2')", lastJs());
        page().saveLoginState("3003", "", "Ann", "1", "2019-5-1", "Hangzhou");
        page().logined("3003");
        // Waits up to 60 s, since the upload's failure is what reports 0.
        assertTrue(host.await("Unity onChangePC_UPLOAD 0", 60000));
        assertTrue(requested("GET /app/community/preupload?uid=3003&gametype=draw"));
        manager.uploadUserImage("example/missing.png", "draw");
        // The missing file's 0 is counted right away, without waiting, so it is sent
        // synchronously.
        assertEquals(2, Collections.frequency(host.messages(), "Unity onChangePC_UPLOAD 0"));
    }

    // Job 17: the community page asks for a game page; a download it starts opens in the app that
    // views the link.
    @Test
    public void socialCentre() {
        manager.init("Unity");
        manager.showSocialCenter(false);
        host.run(100);
        WebView webView = findWebView(dialog().getWindow().getDecorView());
        // The social centre loads its bundled asset page.
        assertEquals("file:///android_asset/community/index.html", shadowOf(webView).getLastLoadedUrl());
        ((SocialCenter.Caller) shadowOf(webView).getJavascriptInterface("android")).target("puzzle");
        // The bridge's target goes through the registered listener to a PlayGame message with the
        // page name.
        assertTrue(host.messages().contains("Unity onChangePC_PlayGame puzzle"));
        String apk = "https://push.example/apk/puzzle.apk";
        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1024);
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // An apk download from the page is handed to another app as a VIEW intent on the same url.
        assertEquals(apk, view.getDataString());
    }

    // Job 18: recommend rows inflate item_recommend with its three views; the count follows the ids.
    @Test
    public void recommendRows() {
        RecyclerView.Adapter<?> adapter = new RecommendAdapter(host.activity, new ArrayList<>(Arrays.asList("101", "102")));
        // The count is the size of the id list.
        assertEquals(2, adapter.getItemCount());
        // A FrameLayout serves as the parent for the inflated row, with view type 0.
        View row = adapter.onCreateViewHolder(new FrameLayout(host.activity), 0).itemView;
        assertTrue(row.findViewById(R.id.item_recommend_pic) instanceof ImageView);
        assertTrue(row.findViewById(R.id.item_recommend_name) instanceof TextView);
        assertTrue(row.findViewById(R.id.item_recommend_num) instanceof TextView);
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private H5AndAndroidCaller page() {
        // The parents and sex pages expose H5AndAndroidCaller under "android".
        return (H5AndAndroidCaller) shadowOf(findWebView(dialog().getWindow().getDecorView())).getJavascriptInterface("android");
    }

    private String lastJs() {
        return shadowOf(findWebView(dialog().getWindow().getDecorView())).getLastEvaluatedJavascript();
    }

    /**
     * Request lines read like "GET /app/itemcheck?uid=1001&...", so a prefix names the method,
     * path and start of the query.
     */
    private boolean requested(String prefix) {
        for (String request : host.server.requests()) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private boolean awaitRequest(String prefix) {
        // Polls up to 250 steps of 20 ms.
        for (int i = 0; i < 250 && !requested(prefix); i++) {
            host.run(20);
        }
        return requested(prefix);
    }

    // "HH:mm" of now plus the given minutes.
    static String hm(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        // Calendar rolls the date, so at 23:30 hm(60) gives "00:30"; seconds are dropped.
        return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    // The context TimeManager kept from the first test, where it reads and writes its settings.
    static Context timeContext() throws Exception {
        // Reads TimeManager's mContext by reflection; get(null) reads it without an instance, as
        // for a static field.
        Field field = TimeManager.class.getDeclaredField("mContext");
        field.setAccessible(true);
        return (Context) field.get(null);
    }

    private static WebView findWebView(View view) {
        // Depth-first search; the first WebView found is returned, or null if there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
