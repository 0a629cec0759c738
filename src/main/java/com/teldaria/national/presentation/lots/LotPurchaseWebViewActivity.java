/*
 * Shows checkout content in a WebView: a network address is loaded directly, anything else is
 * treated as HTML. After each page finishes, the progress bar is hidden and the address is checked
 * for the completion page so its token can be stored.
 */
package com.teldaria.national.presentation.lots;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldaria.national.R;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.Preferences;

/**
 * Web checkout. Shows either a checkout page (HTML) or a page address. When the checkout completes
 * (its completion page carries the purchase token), the token is saved for My Orders.
 */
public class LotPurchaseWebViewActivity extends AppCompatActivity {

    private static final String EXTRA_CONTENT = "CONTENT";

    /**
     * Takes either an http(s) address or a whole HTML document in one string.
     */
    public static void start(Context context, String htmlOrUrl) {
        Intent starter = new Intent(context, LotPurchaseWebViewActivity.class);
        starter.putExtra(EXTRA_CONTENT, htmlOrUrl);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webviewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final View progressBar = findViewById(R.id.progressBar);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
                Uri uri = Uri.parse(url);
                // isHierarchical comes first because getQueryParameter throws on opaque URIs such
                // as "about:blank". String.valueOf turns a missing path into "null", so endsWith
                // never sees null.
                if (uri.isHierarchical() && String.valueOf(uri.getPath()).endsWith("checkout/complete")
                        && uri.getQueryParameter("token") != null) {
                    // For example, ".../checkout/complete?token=abc" stores "abc". A reload of
                    // that page stores the same token again.
                    Preferences.savePurchaseToken(uri.getQueryParameter("token"));
                }
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        // Only http and https addresses are loaded as pages; any other string is rendered as HTML.
        if (URLUtil.isNetworkUrl(content)) {
            webView.loadUrl(content);
        } else {
            // The base URL makes relative links and resources in the HTML resolve against the new
            // services server.
            webView.loadDataWithBaseURL(ApiConnection.NEW_SERVICES_BASE_URL, content, "text/html", "UTF-8", null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the checkout and returns to whatever started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
