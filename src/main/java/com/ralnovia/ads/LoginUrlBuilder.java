/*
 * Builds a login URL carrying a hashed device ID, channel, version and package name, and runs a
 * LoginTask with it for channels starting with "tt" or "qtt". The static fields are expected to be
 * set before login; the listed store channels and every other channel send nothing.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginUrlBuilder {

    public static String channel = "";
    public static String version = "1.0.0";
    public static String pkgName = "none";
    private String loginUrl = "https://service.example/app/loginMd5";

    public LoginUrlBuilder(int nothing) {
    }

    private String buildLoginUrl(Activity activity) {
        String im = "none";
        try {
            String imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // Any failure here leaves "none", and md5 also maps an empty or null ID to "none", so
            // IM always has a value.
            im = md5(imei);
        } catch (Exception ex) {
        }

        if (im == "" || im == null) {
            im = "none";
        }
        return loginUrl + "?IM=" + im + "&Channel=" + channel + "&Version=" + version + "&PkgName=" + pkgName;
    }

    public void login(Activity activity) {
        if (channel.equals("tencent") ||
        channel.equals("xiaomi") ||
        channel.equals("vivo") ||
        channel.equals("oppo") ||
        channel.equals("huawei") ||
        channel.equals("qihu360") ||
        channel.equals("baidu") ||
        channel.equals("lenovo") ||
        channel.equals("sogou") ||
        channel.equals("meizu") ||
        channel.equals("ali") || 
        channel.equals("web") ||
        channel.equals("share")
        ) {
            return;
        }

        if (channel.startsWith("tt")) {
            new LoginTask(activity).execute(buildLoginUrl(activity));
        }
        else if (channel.startsWith("qtt")) {
            // replace changes every "login", turning the path "loginMd5" into "login2Md5". A "qtt"
            // channel does not start with "tt", so it reaches this branch.
            new LoginTask(activity).execute(buildLoginUrl(activity).replace("login", "login2"));
        }
    }

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "none";
        }
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(string.getBytes());

            String hexString = "";
            for (byte b : digest) {
                // Masking with 255 gives 0..255 instead of a signed byte. One-digit results get a
                // leading zero, so byte 10 becomes "0a" and the result is 32 lowercase hex
                // characters.
                String shaHex = Integer.toHexString(b & 255);
                if (shaHex.length() == 1) {
                    shaHex = '0' + shaHex;
                }
                hexString = hexString + shaHex;
            }
            return hexString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "none";
    }

}
