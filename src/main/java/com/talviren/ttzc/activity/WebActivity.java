/*
 * Displays one post full screen: onCreate puts the "title" extra on the title bar and loads the
 * "link" extra into the WebView, so callers must pass both as strings.
 */
package com.talviren.ttzc.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talviren.ttzc.R;
import com.talviren.ttzc.support.TitleBar;

/**
 * Reads a post: the extras "title" and "link" (and "id") as the lists put them.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
