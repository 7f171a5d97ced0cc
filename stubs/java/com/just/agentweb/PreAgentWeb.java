// Stand-in for AgentWeb 4.x (see AgentWeb.java): the built web view, before a page is loaded.
package com.just.agentweb;

public final class PreAgentWeb {

    private final AgentWeb agentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (url != null) {
            agentWeb.getWebCreator().getWebView().loadUrl(url);
        }
        return agentWeb;
    }
}
