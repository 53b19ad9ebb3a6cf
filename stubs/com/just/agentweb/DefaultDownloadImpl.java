/* Stand-in for the AgentWeb library (com.just.agentweb), which can't be had here: a thin layer over a
 * plain android.webkit.WebView with only the members this project calls. */
package com.just.agentweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;

/** Hands a download the page starts to whatever app views its url. */
public class DefaultDownloadImpl implements DownloadListener {

    private final Activity mActivity;

    private DefaultDownloadImpl(Activity activity) {
        mActivity = activity;
    }

    public static DefaultDownloadImpl create(Activity activity, WebView webView, PermissionInterceptor permissionInterceptor) {
        return new DefaultDownloadImpl(activity);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("AgentWeb", "no app opens " + url, e);
        }
    }
}
