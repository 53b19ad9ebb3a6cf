/*
 * Builds the verify-code GET url with phone and type URL-encoded as UTF-8 and sends it through
 * HttpSender; success and failure are both only logged and nothing reaches the caller.
 */
package com.gq.hp.downloadlib.utils;

import android.util.Log;

import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.http.IHttpResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the parents-centre API to send a verify code; the answer is only logged.
 */
public class VerifyUtil {
    private static final String TAG = "VerifyUtil";

    public static void getVerifyCode(String phone, String type) {
        String url;
        // UTF-8 is a charset every Java runtime has, but the checked exception still needs this
        // catch; if it fires no request is sent.
        try {
            url = "https://api.parentcenter.example/app/verifycode?phone=" + URLEncoder.encode(phone, "UTF-8")
                    + "&type=" + URLEncoder.encode(type, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, " encode failed:" + e);
            return;
        }
        HttpSender.doGet(url, new IHttpResult() {
            @Override
            public void success(String result) {
                Log.e(TAG, " verify code:" + result);
            }

            @Override
            public void error(String msg) {
                Log.e(TAG, " verify code failed:" + msg);
            }
        });
    }
}
