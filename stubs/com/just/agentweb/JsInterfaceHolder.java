/* Stand-in for the AgentWeb library (com.just.agentweb), which can't be had here: a thin layer over a
 * plain android.webkit.WebView with only the members this project calls. */
package com.just.agentweb;

import android.webkit.WebView;

public class JsInterfaceHolder {

    private final WebView mWebView;

    JsInterfaceHolder(WebView webView) {
        mWebView = webView;
    }

    /** Exposes obj to the page's JavaScript under name. */
    public JsInterfaceHolder addJavaObject(String name, Object obj) {
        mWebView.addJavascriptInterface(obj, name);
        return this;
    }
}
