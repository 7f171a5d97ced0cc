// Stand-in for AgentWeb 4.x (see AgentWeb.java): passes the screen's lifecycle on to the web view.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
