/*
 * Base class for a full-screen, non-cancelable dialog hosting an AgentWeb page. The constructor
 * builds the dialog, hides the system bars, sizes the window to landscape screen dimensions, and
 * then loads the URL. Custom web settings with a default downloader are injected into the builder
 * by reflection before the page is built. Subclasses implement initCaller, which runs right after
 * the page is created, and onShow, which runs just before each display.
 */
package com.gq.hp.downloadlib.commen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.gq.hp.downloadlib.R;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.WebViewClient;

import java.lang.reflect.Field;

public abstract class DialogWebPage {

    private static final String TAG = "DialogWebPage";

    protected Activity activity;
    protected Dialog dialog;
    protected FrameLayout rootview;
    protected AgentWeb mAgentWeb;

    public DialogWebPage(Activity activity, String url) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.time_dialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.parents_center);
        // The rootview in parents_center becomes the parent of the WebView, so the layout must
        // contain that id.
        rootview = dialog.findViewById(R.id.rootview);
        final Window window = dialog.getWindow();
        View decorview = window.getDecorView();
        // Zero padding and a white background let the page fill the whole window.
        decorview.setPadding(0, 0, 0, 0);
        decorview.setBackgroundColor(Color.WHITE);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);  // hide statusBar and navigationBar
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(lp);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so the window covers the full physical
        // screen.
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        int width = outMetrics.widthPixels;

        int height = outMetrics.heightPixels;
        WindowManager.LayoutParams attr = window.getAttributes();
        // From Android P (API 28) on, content may extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attr.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Forces landscape size: a portrait 1080x2340 screen gives width 2340 and height 1080.
        if (width > height) {
            attr.width = width;
            attr.height = height;
        } else {
            attr.width = height;
            attr.height = width;
        }
        window.setAttributes(attr);
        initWebView(url);
    }

    /**
     * 初始化Webview
     */

    private void initWebView(String url) {
        // This builder receives the custom settings by reflection and then builds the page; any
        // failure is ignored and the page still loads.
        AgentWeb.AgentBuilder builder = AgentWeb.with(activity);
        try {
            // Depends on the builder's private field named mAgentWebSettings; if the field is
            // missing, the exception is swallowed and the builder keeps its own settings.
            Field field = builder.getClass().getDeclaredField("mAgentWebSettings");
            field.setAccessible(true);
            IAgentWebSettingsImpl iAgentWebSettings = new IAgentWebSettingsImpl(activity);
            field.set(builder, iAgentWebSettings);
        } catch (Exception ignored) {
        }
        // -1 is MATCH_PARENT for both width and height.
        mAgentWeb = builder
                .setAgentWebParent(rootview, new FrameLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams ,第一个参数和第二个参数应该对应。
                .closeIndicator()
                .createAgentWeb()//创建AgentWeb
                .ready()//设置 WebSettings。
                .go(url); //WebView载入该url地址的页面并显示。
        // Runs after mAgentWeb is assigned, so subclasses can use it in initCaller.
        initCaller();
    }

    protected void show(final int page) {
        try {
            // A failing dismiss is ignored so that the page can still be shown again.
            dialog.dismiss();
        } catch (Exception exception) {

        }
        // After a 60 ms delay on the main thread, onShow runs before dialog.show, so the subclass
        // updates the content before it becomes visible.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onShow(page);
                dialog.show();
            }
        }, 60);
    }

    protected abstract void onShow(int page);

    protected abstract void initCaller();

    public void dismiss() {
        dialog.dismiss();
    }


    public IAgentWebSettings getSettings() {
        return new AbsAgentWebSettings() {
            private AgentWeb mAgentWeb;

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                this.mAgentWeb = agentWeb;
            }

            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                // Applies the library defaults first, then turns off cross-access from file URLs.
                IAgentWebSettings iAgentWebSettings = super.toSetting(webView);
                WebSettings webSettings = iAgentWebSettings.getWebSettings();
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                return iAgentWebSettings;
            }
        };
    }


    /**
     * Web settings that fall back to the default downloader when no listener is given.
     */
    class IAgentWebSettingsImpl extends AbsAgentWebSettings {

        /**
         * Set by bindAgentWebSupport; setDownloader reads it to get the permission interceptor.
         */
        private AgentWeb mSettingAgentWeb = null;
        Activity activity;

        IAgentWebSettingsImpl(Activity activity) {
            this.activity = activity;
        }

        /**
         * @param webView
         * @param downloadListener 下载监听,如果不需要自定义的下载监听或者下载器替换，无需设置。
         * @return
         */
        @Override
        public WebListenerManager setDownloader(WebView webView, android.webkit.DownloadListener downloadListener) {
            // Called while the page is built, before the outer mAgentWeb is set, so this uses the
            // bound mSettingAgentWeb.
            return super.setDownloader(webView,
                    downloadListener == null ?
                            DefaultDownloadImpl.create(activity,
                                    webView,
                                    mSettingAgentWeb.getPermissionInterceptor()) :
                            downloadListener);
        }

        @Override
        protected void bindAgentWebSupport(AgentWeb agentWeb) {
            mSettingAgentWeb = agentWeb;
        }

    }

    private WebViewClient mWebViewClient = new WebViewClient() {


    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {


    };
}
