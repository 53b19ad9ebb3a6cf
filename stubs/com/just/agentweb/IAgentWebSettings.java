/* Stand-in for the AgentWeb library (com.just.agentweb), which can't be had here: a thin layer over a
 * plain android.webkit.WebView with only the members this project calls. */
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {

    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
