/* Stand-in for the AgentWeb library (com.just.agentweb), which can't be had here: a thin layer over a
 * plain android.webkit.WebView with only the members this project calls. */
package com.just.agentweb;

/** Decides on permission requests of the page; the project only passes it along, so it has no members here. */
public interface PermissionInterceptor {
}
