/*
 * Shows the web page named by the url extra in a full-screen WebView. The back arrow closes the
 * screen, while the back key first steps back through the page history.
 */
package com.dalverex.Jp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ScreenUtil;

/**
 * Shows the protocol page given in the "url" extra.
 */
public class ProtocolActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setActivityFullScreen(getWindow());
        setContentView(ResUtil.getLayoutId(this, "hg_activity_protocol"));
        ImageView backIv = findViewById(ResUtil.getId(this, "id", "iv_back"));
        webView = findViewById(ResUtil.getId(this, "id", "wv_content"));
        AnimationUtil.click(0.5f, backIv);
        backIv.setOnClickListener(v -> finish());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and only leaves the activity from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
