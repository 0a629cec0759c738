/*
 * Loads the monthly account page in a WebView with JavaScript on and a progress bar. The bar is
 * shown before loading and hidden whenever a page finishes.
 */
package com.teldaria.national.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldaria.national.BuildConfig;
import com.teldaria.national.R;

/**
 * The monthly account web page, answering its sign-in request with the app's monthly account
 * credentials.
 */
public class MyMonthlyAccount extends Fragment {

    public static MyMonthlyAccount newInstance() {
        return new MyMonthlyAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webviewer, container, false);
        final View progressBar = view.findViewById(R.id.progressBar);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Every HTTP auth challenge, whatever its host or realm, gets the same build-time
                // username and password.
                handler.proceed(BuildConfig.MONTHLY_ACCOUNT_USERNAME, BuildConfig.MONTHLY_ACCOUNT_PASSWORD);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each page that finishes, including redirects, so the bar stays hidden
                // after the first one.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        // Shown before loadUrl so it is visible until the first page finishes.
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(BuildConfig.MONTHLY_ACCOUNT_URL);
        return view;
    }
}
