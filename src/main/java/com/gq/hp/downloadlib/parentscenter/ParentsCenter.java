/*
 * Hosts the bundled parents-center web page in a dialog and connects it to the app through a
 * JavaScript bridge object. The flag passed to show picks the page: 0 opens the parents page, 1
 * opens the rest countdown and any other value opens login. Paying and uploading a user image both
 * need a logged-in uid; without one they set a pending flag and open login, and then logined
 * resumes the work or closePage cancels it with a false result. Payment goes through queryIsBuy,
 * dealIsBuy, preparePay and dealPay, and ends in onPayResp, which shares payUid and prepareBean.
 * Eyes mode and the ad switch are written to SpUtil, so their start values carry over to the next
 * run.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.commen.DialogWebPage;
import com.gq.hp.downloadlib.commen.LoginStateHolder;
import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.http.IHttpResult;
import com.gq.hp.downloadlib.utils.PermissionsUtil;
import com.gq.hp.downloadlib.utils.SpUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;

public class ParentsCenter extends DialogWebPage {


    private static final String TAG = "ParentsCenter";

    /**
     * Values accepted by setShowType; any other value is treated as NORMAL.
     */
    public static final int NORMAL = 0, HIDE_ACCOUNT = 1, ONLY_PERMISSION = 2;

    private H5AndAndroidCaller mCaller;

    /**
     * When false, the rest listener only logs and the rest page is not shown.
     */
    private boolean mRestEnable = true;

    private EyesModeListener mEyesModeListener;

    private SexListener sexListener;

    private LogoffListener logoffListener;

    private AdSwitchListener mAdSwitchListener;

    /**
     * Set by toPay and cleared once the buy check answers or the page closes; dealIsBuy reads it
     * to choose between starting a payment and just reporting whether the user has bought.
     */
    private boolean isPaying = false;

    /**
     * True while an image upload waits for login; userImgLocalUrl, gametype and isLoadListener
     * hold the arguments that logined replays.
     */
    private boolean isUploaddingUserimg = false;

    private String userImgLocalUrl;

    private String gametype;

    private String payUid;

    private IsBuyListener isBuyListener;

    private IsLoadListener isLoadListener;

    private PrepareBean prepareBean;

    private UploadFileBean uploadIconBean;

    public ParentsCenter(Activity activity) {
        super(activity, "file:///android_asset/dist/index.html");
    }

    /**
     * Writes static flags on PcService rather than on this instance, so the choice holds for every
     * ParentsCenter until changed. For example, ONLY_PERMISSION sets isShowAccount to false and
     * isOnlyPermission to true.
     */
    public ParentsCenter setShowType(int type) {
        switch (type) {
            case HIDE_ACCOUNT:
                PcService.isShowAccount = false;
                PcService.isOnlyPermission = false;
                break;
            case ONLY_PERMISSION:
                PcService.isShowAccount = false;
                PcService.isOnlyPermission = true;
                break;
            case NORMAL:
            default:
                PcService.isShowAccount = true;
                PcService.isOnlyPermission = false;
                break;
        }
        return this;
    }


    @Override
    protected void initCaller() {

        mCaller = new H5AndAndroidCaller(activity.getApplication(), mAgentWeb, this);
        // The object is registered under the name "android", which is the name the page's scripts
        // use to reach mCaller.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", mCaller);

    }

    @Override
    protected void show(int flag) {
        super.show(flag);

    }

    @Override
    protected void onShow(int flag) {
        switch (flag) {
            case 0:
                Log.e(TAG, "家长中心");
                mCaller.enterParentsPage();
                break;
            case 1:
                // The count page is given the rest end time that TimeManager holds, so it can
                // count down to it.
                long restEnd = TimeManager.getInstance(activity.getApplication()).getRestEnd();
                Log.e(TAG, "当前" + System.currentTimeMillis() + " 计算:" + restEnd);
                mCaller.enterCountPage(restEnd);
                break;
            default:
                mCaller.enterLoginPage();
                break;
        }
    }

    /**
     * Registers the rest listener and, if TimeManager reports that rest is due now, triggers it
     * once. Call this after the caller is set up, because the listener calls show(1).
     */
    public void init() {
        TimeManager.getInstance(activity.getApplication()).addRestListener(new TimeManager.RestListener() {
            @Override
            public void onRest() {
                if (mRestEnable)
                    show(1);
                else
                    Log.e(TAG, "休息界面被禁用");

            }
        });

        // Only a value above 1 counts as needing rest; the call waits 2000 ms on the main looper
        // and then fires whatever rest listener TimeManager holds at that moment.
        if (ifRest() > 1) {
            Log.e(TAG, " needrest:");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    TimeManager.getInstance(activity.getApplication()).getRestListener().onRest();
                }
            }, 2000);
        } else {
            Log.e(TAG, " unneedrest:");
        }
    }

    public void show() {
        show(0);
    }

    public void setRestEnable(boolean restEnable) {
        this.mRestEnable = restEnable;
    }

    protected int ifRest() {
        return TimeManager.getInstance(activity.getApplication()).ifRest();
    }

    public void setSex(boolean sex) {
        LoginStateHolder.mInitSex = sex;
    }

    /**
     * Returns the saved eyes mode, or "-1" if none is saved, so the listener can start from the
     * current state.
     */
    public String addEyesModeListener(EyesModeListener listener) {
        mEyesModeListener = listener;
        return getInitEyesMode();
    }

    public void addAdSwitchListener(AdSwitchListener listener) {
        mAdSwitchListener = listener;
    }

    //region 设置并保存监听状态
    protected void eyesModeChange(String mode) {
        if (mEyesModeListener != null)
            mEyesModeListener.onChange(mode);
        // The mode is saved even when no listener is set, so getInitEyesMode sees it later.
        SpUtil.putString(activity, "eyesmode", mode);
    }

    protected void adSwitched(String mode) {
        if (mAdSwitchListener != null)
            mAdSwitchListener.onAdSwitch(mode.equals("0"));
        SpUtil.putString(activity, "adswitch", mode);
    }

    protected void saveTimeLimit(TimeLimitBean bean) {
        TimeManager.getInstance(activity.getApplication()).saveTimeLimit(bean);
    }
    //endregion

    //region 获取设置的状态
    protected String getInitEyesMode() {
        String current = SpUtil.getString(activity, "eyesmode");
        if (current == null || current.equals(""))
            return "-1";
        else
            return current;
    }

    protected String getInitAdSwitch() {
        String current = SpUtil.getString(activity, "adswitch");
        // An empty saved value means the switch has never been set, and "1" is returned.
        if (current.equals(""))
            return "1";
        else
            return current;
    }
    //endregion

    // 登录后的回调方法
    protected void logined(String uid) {
        if (sexListener != null) {
            String loginState = mCaller.getLoginState();
            LoginStateBean bean = new Gson().fromJson(loginState, LoginStateBean.class);
            sexListener.loginSex(bean.getBabySex());
        }
        queryIsBuy(uid);
        // Replays an upload that was deferred for login, using the arguments saved by
        // uploadUserImg.
        if (isUploaddingUserimg) {
            uploadUserImg(userImgLocalUrl, gametype, isLoadListener);
        }
    }

    protected void logoff() {
        if (logoffListener != null)
            logoffListener.logoff();
    }

    /**
     * Cancels whatever was waiting for login and reports false once for each; a flag that is not
     * set triggers no callback.
     */
    protected void closePage() {
        if (isPaying) {
            isPaying = false;
            if (isBuyListener != null) {
                isBuyListener.isBuy(false);
            }
        }
        if (isUploaddingUserimg) {
            isUploaddingUserimg = false;
            if (isLoadListener != null)
                isLoadListener.isLoad(false);
        }
    }

    public void addSexListener(SexListener listener) {
        sexListener = listener;
    }

    public void addLogoffListener(LogoffListener listener) {
        logoffListener = listener;
    }


    /**
     * A uid of "-1" means no one is logged in. In that case isPaying stays true and the login page
     * opens, and logined later picks up the payment through queryIsBuy.
     */
    public void toPay() {
        isPaying = true;
        final String loginState = mCaller.getLoginState();
        LoginStateBean bean = new Gson().fromJson(loginState, LoginStateBean.class);
        if (bean.getUid().equals("-1")) {
            Toast.makeText(activity, "请您先进行登录", Toast.LENGTH_SHORT).show();
            show(2);
        } else {
            queryIsBuy(bean.getUid());
        }
    }


    private void queryIsBuy(String uid) {
        // payUid is kept for preparePay and onPayResp, which receive no uid of their own.
        payUid = uid;
        PcService.queryIsBuy(activity, uid, new PcService.ResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                dealIsBuy(result);
            }

            @Override
            public void onFail(String str) {
                if (isBuyListener != null) {
                    isBuyListener.isBuy(false);
                }
            }
        });
    }

    /**
     * While paying, an existing purchase is reported as true and a missing one starts a new order.
     * When not paying, as after a login, the result is passed straight to the listener.
     */
    private void dealIsBuy(boolean isBuy) {
        if (isPaying) {
            isPaying = false;
            if (isBuy) {
                if (isBuyListener != null) {
                    isBuyListener.isBuy(true);
                }
            } else {
                preparePay();
            }
        } else {
            if (isBuyListener != null) {
                isBuyListener.isBuy(isBuy);
            }
        }
    }

    private void preparePay() {
        PcService.preparePay(activity, payUid, new PcService.ResultListener<PrepareBean>() {
            @Override
            public void onSuccess(PrepareBean result) {
                prepareBean = result;
                // Only a result of "ok" continues to dealPay; prepareBean is stored first because
                // dealPay, onPayResp and getAppId all read it.
                if (prepareBean.getResult().equals("ok")) {
                    dealPay();
                } else {
                    Log.e(TAG, " 预下单请求失败");
                    if (isBuyListener != null) {
                        isBuyListener.isBuy(false);
                    }
                }
            }

            @Override
            public void onFail(String str) {
                if (isBuyListener != null) {
                    isBuyListener.isBuy(false);
                }
            }
        });
    }

    private void dealPay() {
        PcService.dealPay(activity, prepareBean, new PcService.BoolResultListener() {
            @Override
            public void onResp(boolean result) {
                // Only a failure is reported here; success is reported later through onPayResp.
                if (!result && isBuyListener != null) {
                    isBuyListener.isBuy(false);
                }
            }
        });
    }


    /**
     * The host forwards the payment SDK's response here. It is checked against the uid and order
     * from the last preparePay, and the outcome goes to isBuyListener.
     */
    public void onPayResp(BaseResp resp) {
        PcService.onPayResp(resp, payUid, prepareBean, new PcService.BoolResultListener() {
            @Override
            public void onResp(boolean result) {
                if (isBuyListener != null) {
                    isBuyListener.isBuy(result);
                }
            }
        });
    }

    public String getAppId() {
        // Stays null until a prepare request has returned a result.
        if (prepareBean != null) {
            return prepareBean.getContent().getAppId();
        }
        return null;
    }

    public void addIsBuyListener(IsBuyListener listener) {
        isBuyListener = listener;
    }

    public void uploadUserImg(String imgurl, String gametype, IsLoadListener isLoadListener) {
        this.isLoadListener = isLoadListener;
        this.userImgLocalUrl = imgurl;
        this.gametype = gametype;
        String loginState = mCaller.getLoginState();
        LoginStateBean bean = new Gson().fromJson(loginState, LoginStateBean.class);
        if (bean.getUid().equals("-1")) {
            Toast.makeText(activity, "请先进行登录", Toast.LENGTH_SHORT).show();
            isUploaddingUserimg = true;
            show(2);
        } else {
            isUploaddingUserimg = false;
            PcService.uploadUserImg(activity, bean.getUid(), imgurl, gametype, new PcService.BoolResultListener() {
                @Override
                public void onResp(boolean result) {
                    // The result goes to the listener passed into this call, not to the field. On
                    // a replay from logined the two are the same object.
                    isLoadListener.isLoad(result);
                }
            });
        }

    }


    protected void changeIcon(UploadFileBean bean) {
        // The bean is kept because the upload runs later, when onActivityResult receives the
        // chosen image.
        uploadIconBean = bean;
        PcService.changeIcon(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtil.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // Only request code 100 is handled, and only with RESULT_OK and non-null data; every
            // other result is ignored.
            case 100:        //选择头像的回调
                if (resultCode == Activity.RESULT_OK) {    //OSS上传图片
                    if (data != null)
                        uploadIcon(data.getData());
                }
                break;
        }
    }

    private void uploadIcon(Uri data) {
        try {
            // The image is decoded from the URI and clipped before upload. Any exception is only
            // printed, so the page gets no callback and the icon is not reloaded.
            Bitmap bitmap = ImageUtil.getBitmapFormUri(activity, data);
            Bitmap clipped = ImageUtil.clipBitmap(bitmap);
            PcService.uploadIcon(activity, clipped, uploadIconBean, new PcService.BoolResultListener() {
                @Override
                public void onResp(boolean result) {
                    // The page reloads the icon only after a successful upload.
                    if (result)
                        mCaller.reloadIcon();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getLikesNum(final LikesListener likesListener) {
        String loginState = mCaller.getLoginState();
        LoginStateBean bean = new Gson().fromJson(loginState, LoginStateBean.class);
        // Without a logged-in uid the count is "0" and no request is sent.
        if (bean.getUid().equals("-1")) {
            likesListener.likes("0");
        } else {
            // The uid and the app's package name are added to the query, and the package is sent
            // as "app_" followed by the name.
            String url = "https://api.example/app/community/getlikenum?uid=" + bean.getUid() + "&from=app_" + activity.getPackageName();
            HttpSender.doGet(url, new IHttpResult() {
                @Override
                public void success(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        likesListener.likes(object.getString("count"));
                    } catch (Exception e) {
                        // A reply without a "count" field or with malformed JSON gives "0", the
                        // same as a network error.
                        likesListener.likes("0");
                    }
                }

                @Override
                public void error(String e) {
                    likesListener.likes("0");
                }
            });
        }
    }


    public interface SexListener {
        void loginSex(boolean sex);
    }

    public interface EyesModeListener {
        void onChange(String mode);
    }

    public interface LogoffListener {
        void logoff();
    }

    public interface AdSwitchListener {
        void onAdSwitch(Boolean mode);
    }

    public interface IsBuyListener {
        void isBuy(boolean isbuy);
    }

    public interface IsLoadListener {
        void isLoad(boolean isLoaded);
    }

    public interface LikesListener {
        void likes(String likes);
    }
}
