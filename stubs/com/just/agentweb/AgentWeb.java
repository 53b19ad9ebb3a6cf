/* Stand-in for the AgentWeb library (com.just.agentweb), which can't be had here: a thin layer over a
 * plain android.webkit.WebView with only the members this project calls. */
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {

    private final WebView mWebView;
    private final JsInterfaceHolder mJsInterfaceHolder;
    private final JsAccessEntrace mJsAccessEntrace;

    private AgentWeb(WebView webView) {
        mWebView = webView;
        mJsInterfaceHolder = new JsInterfaceHolder(webView);
        mJsAccessEntrace = new JsAccessEntrace(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return mJsInterfaceHolder;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return mJsAccessEntrace;
    }

    /** No interceptor can be set through this builder, so this is always null. */
    public PermissionInterceptor getPermissionInterceptor() {
        return null;
    }

    /** One builder for the whole chain; go() makes the WebView and loads the page. */
    public static class AgentBuilder {

        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        // Custom page settings; this project sets the field through reflection.
        private IAgentWebSettings mAgentWebSettings;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        /** There is no progress indicator here, so nothing to close. */
        public AgentBuilder closeIndicator() {
            return this;
        }

        public AgentBuilder createAgentWeb() {
            return this;
        }

        public AgentBuilder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            WebView webView = new WebView(mActivity);
            webView.getSettings().setJavaScriptEnabled(true);
            // Keeps link navigation inside this view.
            webView.setWebViewClient(new WebViewClient());
            AgentWeb agentWeb = new AgentWeb(webView);
            // Custom settings are bound to the page, applied, and asked for the downloader.
            if (mAgentWebSettings instanceof AbsAgentWebSettings) {
                ((AbsAgentWebSettings) mAgentWebSettings).bindAgentWebSupport(agentWeb);
                mAgentWebSettings.toSetting(webView);
                ((AbsAgentWebSettings) mAgentWebSettings).setDownloader(webView, null);
            }
            mParent.addView(webView, mLayoutParams);
            webView.loadUrl(url);
            return agentWeb;
        }
    }
}
