/*
 * Sends requests to one backend for feedback, a VIP purchase check, WeChat payment and image
 * uploads, and reports results through the listener interfaces declared further down. Payment is a
 * chain the caller drives: preparePay fetches a PrepareBean, dealPay hands its content to the
 * WeChat SDK, and onPayResp, given the SDK's response and the same bean, asks the server to
 * confirm the order. A user image upload chains itself: uploadUserImg reads the file and fetches
 * credentials, doUploadUserImg uploads through OSSUtils on a new thread, and uploadResp reports
 * the stored path.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.commen.AppInfo;
import com.gq.hp.downloadlib.commen.LoginStateHolder;
import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.http.IHttpResult;
import com.gq.hp.downloadlib.utils.PermissionsUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PcService {
    private static final String TAG = "PcService";
    public static boolean isShowAccount = true;
    /**
     * Posts a feedback entry with the stored user's uid, the package name and the channel. The
     * login state is read as JSON; with nothing stored Gson returns null and getUid throws, so
     * call this only after login. The reply is only logged.
     */
    public static void sendFeed(Context context, String type,String content){
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        String loginState = LoginStateHolder.getLoginState(context);
        LoginStateBean loginStateBean = new Gson().fromJson(loginState, LoginStateBean.class);
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("uid",loginStateBean.getUid());
        dataMap.put("content",content);
        dataMap.put("type",type);
        dataMap.put("packageName",AppInfo.PACKAGE_NAME);
        dataMap.put("version","1.2.0");
        dataMap.put("channel",AppInfo.CHANNEL);

        HttpSender.doPost("https://api.parentcenter.example/app/feedback", headMap, dataMap, new IHttpResult() {
            @Override
            public void success(String s) {
                Log.e(TAG," :"+s);
            }

            @Override
            public void error(String s) {

            }
        });
    }
    public static boolean isOnlyPermission;
    /**
     * On success, parsing and the listener call are posted to the activity's main looper; the
     * network-error onFail is called directly, on whatever thread HttpSender reports from.
     */
    public static void queryIsBuy(final Activity activity, String uid, final ResultListener<Boolean> resultListener){
        HttpSender.doGet("https://api.parentcenter.example/app/itemcheck?uid=" + uid + "&itemid=v1&type=VIP&from=app_" + activity.getPackageName(), new IHttpResult() {
            @Override
            public void success(final String result) {
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG," 查询结果:"+result);
                            JSONObject jsonObject = new JSONObject(result);
                            int isBuy = jsonObject.getInt("isBuy");
                            // Any non-zero isBuy counts as bought: {"isBuy":1} gives true,
                            // {"isBuy":0} false, and a missing field or non-JSON body ends in
                            // onFail with an empty string.
                            boolean purchased = (isBuy != 0);
                            resultListener.onSuccess(purchased);
                        } catch (Exception e) {
                            Log.e(TAG," 解析出错");
                            resultListener.onFail("");
                        }

                    }
                });


            }

            @Override
            public void error(String s) {
                resultListener.onFail("");
            }
        });
    }



    /**
     * Delivers the order parameters as a PrepareBean on the main looper; keep it, since dealPay
     * needs its content and onPayResp its order id.
     */
    public static void preparePay(final Activity activity, String uid, final ResultListener<PrepareBean> resultListener) {
        HttpSender.doGet("https://api.parentcenter.example/app/pay_prepay?uid=" + uid + "&itemid=v1&type=VIP&from=app_" + activity.getPackageName(), new IHttpResult() {
            @Override
            public void success(final String s) {
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG," 下单参数:"+s);
                        PrepareBean prepareBean = new Gson().fromJson(s, PrepareBean.class);
                        resultListener.onSuccess(prepareBean);
                    }
                });

            }

            @Override
            public void error(String s) {
                resultListener.onFail("");
            }
        });
    }
    // 处理支付
    public static void dealPay(Activity activity, PrepareBean prepareBean, BoolResultListener boolResultListener){
        // The listener is called only, with false, if reading the bean or calling the SDK throws;
        // the payment's outcome comes later through onPayResp.
        try {
            PrepareBean.ContentBean content = prepareBean.getContent();
            // The server-supplied app id is kept in the static WxPayConstants.APP_ID as well as
            // used to create and register the API.
            WxPayConstants.APP_ID = content.getAppId();
            IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, WxPayConstants.APP_ID);
            msgApi.registerApp(content.getAppId());


            PayReq request = new PayReq();
            request.appId = content.getAppId();
            request.partnerId = content.getPartnerId();
            request.prepayId= content.getPrepayId();
            request.packageValue = content.getPackageX();
            request.nonceStr= content.getNonceStr();
            request.timeStamp= content.getTimeStamp();
            request.sign= content.getSign();
            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
            msgApi.sendReq(request);
        }catch (Exception e){
            Log.e(TAG," dealPay:异常");
            boolResultListener.onResp(false);
        }
    }
    // 处理支付回调
    public static void onPayResp(BaseResp baseResp, String uid, PrepareBean prepareBean,BoolResultListener resultListener){
        // Only a WeChat pay response with errCode 0 leads to a server check; any other type or
        // code reports false at once. No call here switches to the main thread.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == 0) {
                // 支付成功后去校验支付结果
                HttpSender.doGet("https://api.parentcenter.example/app/pay_check?uid=" + uid + "&itemid=v1&type=VIP&orderid=" + prepareBean.getContent().getOrderid(), new IHttpResult() {
                    @Override
                    public void success(String ss) {
                        // The order id must come from the bean used in dealPay. Only isPaySuccess
                        // equal to 1 gives true; 0, any other number, a missing field or bad JSON
                        // give false.
                        try {
                            JSONObject jsonObject = new JSONObject(ss);
                            int isPaySuccess = jsonObject.getInt("isPaySuccess");
                            if (isPaySuccess == 1) {
                                resultListener.onResp(true);
                            } else {
                                resultListener.onResp(false);
                            }
                        } catch (JSONException e) {
                            resultListener.onResp(false);
                        }
                    }

                    @Override
                    public void error(String s) {
                        resultListener.onResp(false);
                    }
                });
            }else{
                // 支付未成功
                Log.e(TAG, "用户取消或签名错误等");
                resultListener.onResp(false);
            }
        }else{
            resultListener.onResp(false);
        }
    }

    public interface StringResultListener{
         void onResp(String result);
    }
    /**
     * false stands for every failure, so callers cannot tell causes apart.
     */
    public interface BoolResultListener{
        void onResp(boolean result);
    }
    /**
     * Every onFail call in this class passes an empty string, so the argument carries no detail.
     */
    public interface ResultListener<T>{
        void onSuccess(T t);
        void onFail(String result);
    }

    /**
     * After storage permission is granted, opens the image picker with request code 100; the
     * choice comes back to the activity's onActivityResult under that code. Refusal does nothing.
     */
    public static void changeIcon(final Activity activity){
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] tips = new String[]{"需要您的存储权限"};
        PermissionsUtil.getInstance().checkPermissions(activity, permissions, tips, new PermissionsUtil.IPermissionsResult() {
            @Override
            public void passPermissons() {
                // 选择图片
                final Intent intent =  new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent,100);
            }

            @Override
            public void forbitPermissons() {
            }
        });
    }

    /************图片处理************/
    public static void uploadIcon(final Activity activity, final Bitmap bitmap, UploadFileBean uploadFileBean, final BoolResultListener resultListener){
        // 头像上传
        Toast.makeText(activity,"头像上传中..",Toast.LENGTH_SHORT).show();
        // The toast shown first needs the main thread, so call this from there. The key is a fixed
        // prefix plus the server's filename, so a.png becomes uploadimg/headimg/a.png.
        String imgname = "uploadimg/headimg/" + uploadFileBean.getFilename();
        uploadImg(activity, bitmap, imgname, uploadFileBean.getAliyun(), new OSSUtils.UploadStateInterface() {
            @Override
            public void complete() {
                Log.e(TAG," 上传成功:");
                // The upload runs on a background thread, so success is posted with runOnUiThread
                // before the listener sees it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResp(true);
                    }
                });
            }
            @Override
            public void fail() {

            }
            @Override
            public void currentProgress(int progress) {

            }
        });
    }
    /**
     * A file that cannot be opened or read reports false before any network call; otherwise the
     * server's preupload reply decides where the bitmap goes.
     */
    public static void uploadUserImg(final Activity activity, final String uid,String filePath,String gametype,final BoolResultListener resultListener){
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(filePath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG," 读取bitmap失败:");
            resultListener.onResp(false);
            return;
        }
        final Bitmap finalBitmap = bitmap;
        HttpSender.doGet("https://api.parentcenter.example/app/community/preupload?uid="+uid+"&gametype="+gametype, new IHttpResult() {
            @Override
            public void success(String s) {
                // The catch also covers doUploadUserImg, which only builds the key and starts the
                // upload thread, so errors while preparing it report false too.
                try {
                    UploadFileBean fileBean = new Gson().fromJson(s, UploadFileBean.class);
                    doUploadUserImg(activity,uid,gametype, finalBitmap,fileBean,resultListener);
                } catch (Exception e) {
                    Log.e(TAG," 解析uploadFileBean失败:");
                    resultListener.onResp(false);
                    return;
                }
            }
            @Override
            public void error(String s) {
                resultListener.onResp(false);
            }
        });
    }

    /**
     * filebucket and filename are joined with no separator, so "img/" and "x.jpg" give
     * "img/x.jpg"; upload success leads on to uploadResp.
     */
    private static void doUploadUserImg(final Activity activity, final String uid, final String gametype, Bitmap bitmap, final UploadFileBean uploadFileBean, final BoolResultListener resultListener) {
        String imgname = uploadFileBean.getFilebucket() + uploadFileBean.getFilename();
        uploadImg(activity, bitmap, imgname, uploadFileBean.getAliyun(), new OSSUtils.UploadStateInterface() {
            @Override
            public void complete() {
                uploadResp(uid,uploadFileBean,gametype,resultListener);
            }

            @Override
            public void fail() {
                Log.e(TAG," doUploadUserImg上传失败:");
                resultListener.onResp(false);
            }

            @Override
            public void currentProgress(int progress) {

            }
        });

    }

    /**
     * Reports the finished upload with state=1 and the filepath and stage from the preupload
     * reply. Only a result of "ok" gives true; anything else, a missing field or a network error
     * gives false.
     */
    private static void uploadResp(String uid,UploadFileBean uploadFileBean,String gametype,final BoolResultListener resultListener) {
        HttpSender.doGet("https://api.parentcenter.example/app/community/uploadstate?uid="+uid+"&img="+uploadFileBean.getFilepath()+"&gametype="+gametype+"&state=1&stage="+uploadFileBean.getStage(), new IHttpResult() {
            @Override
            public void success(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    if(result.equals("ok")){
                        resultListener.onResp(true);
                    }else{
                        resultListener.onResp(false);
                    }
                } catch (Exception e) {
                    Log.e(TAG," uploadResp解析失败:");
                    resultListener.onResp(false);
                }
            }
            @Override
            public void error(String s) {
                resultListener.onResp(false);
            }
        });
    }

    /**
     * Each upload gets its own thread so the caller returns at once; callers that touch the UI
     * from the callback switch threads themselves, as uploadIcon does.
     */
    private static void uploadImg(final Activity activity, final Bitmap bitmap, final String imgname, final UploadFileBean.AliyunBean aliyunBean, final OSSUtils.UploadStateInterface callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                OSSUtils.uploadImg(activity,aliyunBean,bitmap,imgname,callback);
            }
        }).start();
    }
}
