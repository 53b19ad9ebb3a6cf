/*
 * Singleton entry point for the host app. init connects DownLoadManager and TurnToManager to the
 * application context. getResource fetches push data over HTTP, parses it on the main thread and
 * gives each manager its lists. The remaining methods forward indices to the managers. init must
 * come first, because mContext and both managers are null until it runs.
 */
package com.gq.hp.downloadlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.commen.AppInfo;
import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.http.IHttpResult;
import com.gq.hp.downloadlib.model.PushBean;

public class PushAar {
    public static final String TAG = "PushAar";
    private static PushAar pushAar = new PushAar();
    private Context mContext;

    /**
     * Whether install permission was granted at the last reEnter check; starts as true.
     */
    private boolean isAgree = true;

    private DownLoadManager mDownLoadManager;

    private TurnToManager mTurnToManager;

    private PushAar() {

    }

    public static PushAar getInstance() {
        return pushAar;
    }

    /**
     * Only the first call has any effect, since a set mContext returns early. The application
     * context is kept so the activity is not held.
     */
    public void init(Activity activity, String key) {
        if (mContext != null) {
            return;
        }
        AppInfo.init(activity, key);
        mContext = activity.getApplication();
        mDownLoadManager = DownLoadManager.getInstance();
        mDownLoadManager.init(mContext);

        mTurnToManager = TurnToManager.getInstance();
        mTurnToManager.init((Application) mContext);
    }

    /**
     * The package name and channel from AppInfo go into the query. Success is posted to the main
     * looper, so manager state and Toasts are handled on the main thread. The error path forwards
     * without posting.
     */
    public void getResource(final GetResResult callback) {
        HttpSender.doGet("https://push.example/app/GetPushData?packageName=" + mContext.getPackageName()
                + "&version=1.2.0&channel=" + AppInfo.CHANNEL, new IHttpResult() {
            @Override
            public void success(final String result) {
                Handler handler = new Handler(mContext.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "请求结果:" + result);
                            Gson gson = new Gson();
                            PushBean pushBean = gson.fromJson(result, PushBean.class);
                            String downloadUrlStr = mDownLoadManager.getResource(pushBean.getApklist());
                            String xcxStr = mTurnToManager.getResourceOfXcx(pushBean.getXcxlist());
                            String gameStr = mTurnToManager.getResourceOfGame(pushBean.getGamelist(), pushBean.getRecgamelist());
                            // Array order is fixed: apk icon URLs, then the mini-program string,
                            // then the game string. "error" becomes "", while "all install" passes
                            // through unchanged.
                            callback.success(new String[]{downloadUrlStr.equals("error") ? "" : downloadUrlStr
                                    , xcxStr.equals("error") ? "" : xcxStr
                                    , gameStr.equals("error") ? "" : gameStr});

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse failure or exception from a manager, such as a null
                            // pushBean or list, is reported as fail.
                            callback.fail("json转换异常");
                        }
                    }
                });
            }

            @Override
            public void error(final String str) {
                callback.fail(str);
            }
        });
    }


    /**
     * index is the slot order of the first result string.
     */
    public void startDownload(int index) {
        mDownLoadManager.startDownLoad(index);
    }

    public String getDownloadState(int index) {
        return mDownLoadManager.getDownloadState(index);
    }


    public void turnToXcx(int xcxIndex) {
        mTurnToManager.turnToXcx(xcxIndex);
    }


    public void turnToGamePage() {
        mTurnToManager.turnToGamePage();
    }

    public void turnToWeChat(String path, int index) {
        mTurnToManager.turnToWeChat(path, index);
    }

    public void destroy() {
        mDownLoadManager.destroy();
    }

    /**
     * Call when the host becomes visible again. On Android 8 and later, if permission was missing
     * at the last check and is now granted, it retries the install of the completed slot. On older
     * versions it does nothing.
     */
    public void reEnter(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                if (!isAgree) {
                    if (mDownLoadManager != null) {
                        mDownLoadManager.toInstall();
                    }
                }
                isAgree = true;
            } else {
                isAgree = false;
            }
        }
    }

}
