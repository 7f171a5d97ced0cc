// Stand-in for AgentWeb 4.x (see AgentWeb.java): gives the web view.
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
