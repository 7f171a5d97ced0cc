// Stand-in for AgentWeb 4.x (com.just.agentweb), which no registry serves: a WebView put into a parent
// view, with a thin progress bar on top, and the calls the app makes on it.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class AgentWeb {

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView getWebView() {
                return webView;
            }
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                // Only the WebView itself is resumed here (and only paused below); the library's
                // lifecycle also resumes and pauses the WebView timers, which this stub leaves as
                // they are.
                webView.onResume();
            }

            @Override
            public void onPause() {
                webView.onPause();
            }

            @Override
            public void onDestroy() {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
            }
        };
    }

    public static final class AgentBuilder {
        final Activity activity;
        ViewGroup parent;
        ViewGroup.LayoutParams params;
        int indicatorColor;
        int indicatorHeight;
        WebViewClient client = new WebViewClient();

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return new IndicatorBuilder(this);
        }
    }

    public static final class IndicatorBuilder {
        private final AgentBuilder b;

        IndicatorBuilder(AgentBuilder b) {
            this.b = b;
        }

        /** color: the bar's colour; height: its height in dp. */
        public CommonBuilder useDefaultIndicator(int color, int height) {
            b.indicatorColor = color;
            b.indicatorHeight = height;
            return new CommonBuilder(b);
        }
    }

    public static final class CommonBuilder {
        private final AgentBuilder b;

        CommonBuilder(AgentBuilder b) {
            this.b = b;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            b.client = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(b.activity);
            WebView webView = new WebView(b.activity);
            // Only JavaScript is switched on here; the library's default settings turn on more,
            // such as DOM storage.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(b.client);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            final ProgressBar bar = new ProgressBar(b.activity, null, android.R.attr.progressBarStyleHorizontal);
            bar.getProgressDrawable().setColorFilter(b.indicatorColor, PorterDuff.Mode.SRC_IN);
            int px = (int) (b.indicatorHeight * b.activity.getResources().getDisplayMetrics().density);
            frame.addView(bar, new FrameLayout.LayoutParams(-1, Math.max(px, 1), Gravity.TOP));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    bar.setProgress(newProgress);
                    bar.setVisibility(newProgress >= 100 ? ProgressBar.GONE : ProgressBar.VISIBLE);
                }
            });
            b.parent.addView(frame, b.params);
            return new PreAgentWeb(new AgentWeb(webView));
        }
    }
}
