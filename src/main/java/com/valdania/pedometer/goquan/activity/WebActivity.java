/*
 * Reads everything from the starting intent: the title for the bar, the page to load, and for
 * sharing the desc, imgurl and shareurl extras. The share button is wired only when tab_index is
 * the string "0" and is removed from the layout otherwise, so onClick sees either the back arrow
 * or share.
 */
package com.valdania.pedometer.goquan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.utils.ShareUtils;

/** Shows the page of the "url" extra under a title bar; an article (tab_index "0") can be shared. */
public class WebActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.Ttitle_tv)).setText(intent.getStringExtra("title"));
        findViewById(R.id.Tback_iv).setOnClickListener(this);
        View share = findViewById(R.id.share_btn);
        if ("0".equals(intent.getStringExtra("tab_index"))) {
            share.setOnClickListener(this);
        } else {
            share.setVisibility(View.GONE);
        }
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Tback_iv) {
            finish();
        } else {
            Intent intent = getIntent();
            // The share extras are read from the intent again at tap time rather than held in
            // fields.
            ShareUtils.shareWeb(this, intent.getStringExtra("title"), intent.getStringExtra("desc"),
                    intent.getStringExtra("imgurl"), intent.getStringExtra("shareurl"));
        }
    }
}
