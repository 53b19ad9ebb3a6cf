/*
 * Bridges an AgentWeb-hosted parents-center page and native code in both directions. Native
 * methods switch pages by calling the page's setPage_FA function with codes 0 (home), 1
 * (countdown) and 2 (login). The @JavascriptInterface methods are called from the page's
 * JavaScript and forward to ParentsCenter, LoginStateHolder, VerifyUtil, PcService and CleanUtil.
 * Time-limit edits from the page change one TimeLimitBean loaded in the constructor, and only
 * close and backRest save it through ParentsCenter. WebView calls these interface methods on a
 * background thread, not the main thread.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.commen.LoginStateHolder;
import com.gq.hp.downloadlib.utils.CleanUtil;
import com.gq.hp.downloadlib.utils.VerifyUtil;
import com.just.agentweb.AgentWeb;

public class H5AndAndroidCaller {
    private Application mContext;
    private AgentWeb mAgentWeb;
    private ParentsCenter mParentsCenter;
    private static final String TAG = "H5AndAndroidCaller";
    /**
     * In-memory copy of the limits that the page edits; changes are lost unless close or backRest
     * saves it.
     */
    private TimeLimitBean mTimeLimitBean;

    public H5AndAndroidCaller(Application context, AgentWeb agentWeb, ParentsCenter parentsCenter) {
        mContext = context;
        mAgentWeb = agentWeb;
        mParentsCenter = parentsCenter;
        // Loaded once, so getInitTimeLimit reports this snapshot plus any page edits, not limits
        // changed elsewhere later.
        mTimeLimitBean = TimeManager.getInstance(mContext).initTimeLimit();
    }

    /**
     * 首页
     */
    public void enterParentsPage() {
        mAgentWeb.getJsAccessEntrace().quickCallJs("setPage_FA",
                "0");
    }

    /**
     * 倒计时页面
     * endTime 剩余时间
     */
    public void enterCountPage(final long endTime) {
        mAgentWeb.getJsAccessEntrace().quickCallJs("setPage_FA",
                "1");
        // The remaining time goes to setRest_FA in a second call, posted to the main thread 100 ms
        // after the page switch so it follows that switch.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, " 修改时间为:" + endTime);
                mAgentWeb.getJsAccessEntrace().quickCallJs("setRest_FA", Long.toString(endTime));
            }
        }, 100);

    }


    /**
     * 登陆页
     */
    public void enterLoginPage() {
        mAgentWeb.getJsAccessEntrace().quickCallJs("setPage_FA",
                "2");
    }


    /**
     * 修改头像
     */
    public void reloadIcon() {
        mAgentWeb.getJsAccessEntrace().quickCallJs("reloadIcon_FA");
    }

    /**
     * 关闭
     */
    @JavascriptInterface
    public void close() {
        // The limits are saved first, so edits survive even though the page and dialog are torn
        // down right after.
        mParentsCenter.saveTimeLimit(mTimeLimitBean);
        if (mParentsCenter.ifRest() == 2) {// 暂停状态关闭家长中心
            TimeManager.getInstance(mContext).getRestListener().onRest();
        }
        mParentsCenter.closePage();
        mParentsCenter.dismiss();
    }

    /**
     * 返回上次操作页面
     */
    @JavascriptInterface
    public void backRest() {
        mParentsCenter.saveTimeLimit(mTimeLimitBean);
        // The return value is discarded; the call runs only for its effect inside ParentsCenter
        // before the dialog is shown again in mode 1.
        mParentsCenter.ifRest();
        mParentsCenter.dismiss();
        mParentsCenter.show(1);
    }

    /**
     * 重新回到正常页，关闭休息时间
     */
    @JavascriptInterface
    public void closeRest() {
        int rest = mParentsCenter.ifRest();
        // A value of 2 or more keeps the dialog open with a toast. A value of 0 or 1 dismisses it,
        // and only 0 also cancels TimeManager's pending future.
        if (rest > 1) {
            Toast.makeText(mContext, "休息时间尚未结束", Toast.LENGTH_SHORT).show();
        } else {
            mParentsCenter.dismiss();
            if (rest == 0) {
                TimeManager.getInstance(mContext).cancelFuture();
            }
        }
    }

    /**
     * 初始化护眼模式
     *
     * @return 护眼模式状态
     */
    @JavascriptInterface
    public String getInitEyesMode() {
        return mParentsCenter.getInitEyesMode();
    }

    /**
     * 护眼模式开关
     *
     * @param mode 护眼模式
     */
    @JavascriptInterface
    public void eyesMode(String mode) {
        mParentsCenter.eyesModeChange(mode);
        Log.e(TAG, " mode:" + mode);
    }

    /**
     * 初始化广告开关
     *
     * @return 广告开关状态
     */
    @JavascriptInterface
    public String getInitAdSwitch() {
        return mParentsCenter.getInitAdSwitch();
    }

    /**
     * 设置广告开关
     *
     * @param status 开关状态
     */
    @JavascriptInterface
    public void adSwitched(String status) {
        mParentsCenter.adSwitched(status);
    }

    /**
     * 初始化时间限制
     *
     * @return 时间限制bean
     */
    @JavascriptInterface
    public String getInitTimeLimit() {
        // Serialises the in-memory bean, so it includes edits the page has made but not yet saved.
        return new Gson().toJson(mTimeLimitBean);
    }


    /**
     * These setters only change mTimeLimitBean in memory; nothing is persisted until close or
     * backRest runs.
     */
    @JavascriptInterface
    public void workdayOpen(boolean status) {
        mTimeLimitBean.setWorkdayOpen(status);
    }

    @JavascriptInterface
    public void weedendOpen(boolean status) {
        mTimeLimitBean.setWeekendOpen(status);
    }

    @JavascriptInterface
    public void workdayBegin(String startTime) {
        mTimeLimitBean.setWorkdayBegin(startTime);
    }

    @JavascriptInterface
    public void workdayEnd(String endTime) {
        mTimeLimitBean.setWorkdayEnd(endTime);
    }

    @JavascriptInterface
    public void workdayUse(String use) {
        mTimeLimitBean.setWorkdayUse(use);
    }

    @JavascriptInterface
    public void workdayRest(String rest) {
        mTimeLimitBean.setWorkdayRest(rest);
    }

    @JavascriptInterface
    public void weekendBegin(String startTime) {
        mTimeLimitBean.setWeekendBegin(startTime);
    }

    @JavascriptInterface
    public void weekendEnd(String endTime) {
        mTimeLimitBean.setWeekendEnd(endTime);
    }


    @JavascriptInterface
    public void weekendUse(String use) {
        mTimeLimitBean.setWeekendUse(use);
    }

    @JavascriptInterface
    public void weekendRest(String rest) {
        mTimeLimitBean.setWeekendRest(rest);
    }


    /**
     * 保存登陆状态
     */
    @JavascriptInterface
    public void saveLoginState(String userId, String headportraitUrl,
                               String nickName, String sex,
                               String birthday, String city) {
        LoginStateHolder.saveLoginState(mContext, userId, headportraitUrl,nickName,sex,birthday,city);
    }

    /**
     * 获取登陆信息
     */
    @JavascriptInterface
    public String getLoginState() {
        return LoginStateHolder.getLoginState(mContext);
    }

    /**
     * 获取验证码
     *
     * @param phoneNum 手机号码
     * @param type     类型
     */
    @JavascriptInterface
    public void getVerifyCode(String phoneNum, String type) {
        VerifyUtil.getVerifyCode(phoneNum, type);
    }


    /**
     * 修改头像
     */
    @JavascriptInterface
    public void changeIcon(String filename, String aliyunJson) {
        UploadFileBean uploadFileBean = new UploadFileBean();
        // Gson parses the JSON into AliyunBean; malformed JSON throws JsonSyntaxException back out
        // of this bridge call.
        UploadFileBean.AliyunBean aliyun = new Gson().fromJson(aliyunJson, UploadFileBean.AliyunBean.class);
        uploadFileBean.setAliyun(aliyun);
        uploadFileBean.setFilename(filename);
        mParentsCenter.changeIcon(uploadFileBean);
    }

    /**
     * 登录成功
     */
    @JavascriptInterface
    public void logined(String jsonStr) {
        mParentsCenter.logined(jsonStr);
    }

    /**
     * 注销登陆
     */
    @JavascriptInterface
    public void logoff() {
        // All local login state, cache, file and preference data is wiped before
        // ParentsCenter.logoff is called last.
        LoginStateHolder.logoff(mContext);
        CleanUtil.cleanInternalCache(mContext);
        CleanUtil.cleanInternalFiles(mContext);
        CleanUtil.cleanInternalSp(mContext);
        CleanUtil.cleanExternalCache(mContext);
        Toast.makeText(mContext, "注销成功", Toast.LENGTH_SHORT).show();
        mParentsCenter.logoff();
    }

    /**
     * 意见反馈
     */
    @JavascriptInterface
    public void sendFeed(String content, String contact) {
        PcService.sendFeed(mContext, content, contact);
    }

    /**
     * 宿主是否显示帐号
     * true：显示 false：不显示
     */
    @JavascriptInterface
    public boolean getAccountVisiable() {
        // Returns static flags held by PcService as they are at the moment the page asks.
        return PcService.isShowAccount;
    }

    /**
     * 宿主是否为只监管类型
     */
    @JavascriptInterface
    public boolean getIsOnlyPermission() {
        return PcService.isOnlyPermission;
    }

    @JavascriptInterface
    public String getCompanyName() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the "PCM" entry from the host manifest's meta-data; getString returns null
            // when the key is absent, and an unknown package gives "".
            return appInfo.metaData.getString("PCM");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 宿主包名
     */
    @JavascriptInterface
    public String getPackageName() {
        // This is the package of the host app that embeds this library, since mContext is its
        // Application.
        return mContext.getPackageName();
    }

    /**
     * 打印日志
     *
     * @param thing 日志内容
     */
    @JavascriptInterface
    public void log(String thing) {
        Log.e(TAG, " thing:" + thing);
    }

    /**
     * 提示
     *
     * @param text 内容
     */
    @JavascriptInterface
    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

}
