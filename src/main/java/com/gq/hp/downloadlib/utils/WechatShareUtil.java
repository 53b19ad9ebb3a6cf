/*
 * Checks that the image file exists, registers the given app id with the WeChat SDK, wraps the
 * file path in an image message with a downscaled thumbnail and sends it; the send result is only
 * logged.
 */
package com.gq.hp.downloadlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shares a local image to WeChat: index 0 to a chat, 1 to moments.
 */
public class WechatShareUtil {
    private static final String TAG = "WechatShareUtil";
    private static final int THUMB_SIZE = 120;

    /**
     * App id of the first mini program from the push data.
     */
    public static String appIdHolder;

    public static void shareLocalImgToWeChat(Context context, String appId, String path, int index) {
        // A null or missing path returns before any SDK object is made.
        if (path == null || !new File(path).exists()) {
            Log.e(TAG, " image not found:" + path);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumb = loadThumb(path);
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based tag tells one request from the next.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // Any index other than 1 goes to a chat.
        req.scene = index == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        Log.e(TAG, " sendReq:" + sent);
    }

    // A small copy of the image, at most THUMB_SIZE on its longer side.
    private static Bitmap loadThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: fills outWidth and outHeight without allocating pixels; an
        // unreadable file leaves them non-positive.
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // Example: 1000x600 gives longer 1000 and a sample of 1000 / 120 = 8, so the decoder
        // returns about 125x75; images whose longer side is under 240 get 1 and decode at full
        // size.
        options.inSampleSize = Math.max(1, longer / THUMB_SIZE);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing 125x75: scale 120 / 125 = 0.96 gives 120x72; a bitmap already within 120 is
        // returned as it is, never enlarged.
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
