/*
 * Shows a web page in a WebView with JavaScript enabled, with a progress bar until the page
 * finishes loading. It also sets the action bar title and back arrow. The URL and title come from
 * the fragment arguments: either a complete URL under FULL_URL or a path added to a fixed base
 * address.
 */
package com.teldaria.national;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewerFragment extends Fragment {

    private final String TAG = UserFragment.class.getSimpleName();
    /**
     * Argument key for a complete URL. When it is present, the URL is used as given instead of
     * being added to the base address.
     */
    public static final String FULL_URL = "FULL_URL";
    private FragmentActivity activity;


    public static WebViewerFragment newInstance() {
        return new WebViewerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webviewer, container, false);

        String weburl = "http://www.company.example/";
        // The arguments bundle is required, since it is read with no check for absence. For
        // example, weburl "about" without FULL_URL loads the base address followed by "about".
        if (getArguments().containsKey(WebViewerFragment.FULL_URL)) {
            weburl = getArguments().getString(WebViewerFragment.FULL_URL);
        } else {
            weburl += getArguments().getString("weburl");
        }

        String title = getArguments().getString("title");
        WebView webView = (WebView) view.findViewById(R.id.webView);
        final View progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Let the WebView load the URL itself.
                return false;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(weburl);
        // This replaces the client set above. The client left in place is the one that hides the
        // progress bar when a page finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });


        ActionBar abar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        abar.setTitle(title);

        abar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);
        abar.setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }


}
