package com.gq.hp.downloadlib.socialcenter;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.gq.hp.downloadlib.commen.DialogWebPage;

/**
 * Dialog web page with the community H5 page; the page asks for a game page through the
 * "android" bridge.
 */
public class SocialCenter extends DialogWebPage {

    // No initialisers: the super constructor calls initCaller before they would run.
    private TargetPageListener mTargetPageListener;

    public SocialCenter(Activity activity) {
        super(activity, "file:///android_asset/community/index.html");
    }

    /**
     * Runs during construction, so it may only use what the super constructor has already set,
     * such as mAgentWeb.
     */
    @Override
    protected void initCaller() {
        // Exposed to page JavaScript under the name "android".
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new Caller());
    }

    /**
     * onShow ignores the page number, so 0 has no meaning here.
     */
    public void show() {
        show(0);
    }

    @Override
    protected void onShow(int page) {
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addTargetPageListener(TargetPageListener listener) {
        mTargetPageListener = listener;
    }

    /**
     * The page's bridge; public so the web view can call its methods.
     */
    public class Caller {

        /**
         * JavascriptInterface methods are called off the main thread, so the listener runs on that
         * thread too.
         */
        @JavascriptInterface
        public void target(String page) {
            // A page call that comes before any listener is set is dropped.
            if (mTargetPageListener != null) {
                mTargetPageListener.target(page);
            }
        }

        @JavascriptInterface
        public void close() {
            dismiss();
        }
    }

    public interface TargetPageListener {
        void target(String targetPage);
    }
}
