/*
 * A single shared instance holds the jump targets received from the server and turns a button tap
 * into one of three actions: launch a WeChat mini program, open GameActivity, or share a local
 * image to WeChat. init must be called with the Application first, because every turnTo method
 * uses mContext for toasts, the WeChat API or startActivity. getResourceOfXcx and
 * getResourceOfGame store the lists that the turnTo methods later read, so they must run before
 * those methods.
 */
package com.gq.hp.downloadlib;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.gq.hp.downloadlib.model.PushBean;
import com.gq.hp.downloadlib.utils.WechatShareUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

class TurnToManager {
    public static final String TAG = "TurnToManager";
    private static TurnToManager turnToManager = new TurnToManager();

    private TurnToManager() {
    }

    public static TurnToManager getInstance() {
        return turnToManager;
    }

    private Application mContext;
    private ArrayList<PushBean.XcxBean> mXcxResBeans;
    private ArrayList<PushBean.RecGameBean> recGameList = null;

    public void init(Application application) {
        this.mContext = application;
    }

    public String getResourceOfXcx(List<PushBean.XcxBean> xcxBeans) {
        // Stored before the empty check, so a null or empty list replaces any earlier one. The
        // cast throws ClassCastException unless the caller passes an ArrayList.
        mXcxResBeans = (ArrayList<PushBean.XcxBean>) xcxBeans;
        if (xcxBeans == null || xcxBeans.size() == 0)
            return "error";
        // The first entry's app id becomes the one WechatShareUtil uses.
        WechatShareUtil.appIdHolder = mXcxResBeans.get(0).getApp_id();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < xcxBeans.size(); i++) {
            sb.append(xcxBeans.get(i).getBtn_icon_url()).append("||");
        }
        String s = sb.toString();
        // Drops the trailing separator, so icon URLs a and b give "a||b||" and then "a||b". The
        // "error" return above is the sentinel for no entries.
        s = s.substring(0, s.length() - 2);
        return s;
    }

    public String getResourceOfGame(List<PushBean.GameBean> gameBeans, List<PushBean.RecGameBean> recGameBeans) {
        recGameList = (ArrayList<PushBean.RecGameBean>) recGameBeans;
        if (gameBeans == null || gameBeans.size() == 0)
            return "error";
        PushBean.GameBean gameBean = gameBeans.get(0);
        // Only the first game counts. It is usable only when its app id, sdk id and insert-ad
        // values are all non-null; otherwise the result is the same "error" sentinel.
        if (gameBean.getApp_id() != null && gameBean.getSdk_id() != null && gameBean.getInsert_ad() != null) {
            return gameBean.getBtn_icon_url();
        }
        return "error";
    }

    public void turnToXcx(int adapterIndex) {
        // Bounds check: with 2 entries, index 1 passes and index 2 fails because 2 < 3.
        if (mXcxResBeans == null || mXcxResBeans.size() < adapterIndex + 1) {
            Toast.makeText(mContext, "尚未获得跳转信息", Toast.LENGTH_SHORT).show();
            return;
        }
        PushBean.XcxBean item = mXcxResBeans.get(adapterIndex);

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, item.getApp_id());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = item.getXcx_id();  // 填小程序原始id
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        // The path is set only when non-blank; otherwise the mini program opens without a path.
        if (item.getTo_url() != null && !item.getTo_url().trim().equals("")) {
            req.path = item.getTo_url();
        }
        api.sendReq(req);
    }

    public void turnToGamePage() {
        Intent intent = new Intent(mContext, GameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("recgame", recGameList);
        mContext.startActivity(intent);
    }

    public void turnToWeChat(String url, int adapterIndex) {
        if (mXcxResBeans == null || mXcxResBeans.size() == 0) {
            Toast.makeText(mContext, "尚未获得跳转信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Always uses the first entry's app id; adapterIndex is only passed through to the share
        // call.
        PushBean.XcxBean xcxBean = mXcxResBeans.get(0);
        WechatShareUtil.shareLocalImgToWeChat(mContext, xcxBean.getApp_id(), url, adapterIndex);
    }
}
