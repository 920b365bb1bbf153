/*
 * Loads the address from getUrl into the layout's WebView with JavaScript turned on. If that
 * address is null or empty, it hides the WebView and progress bar and shows the lblNenhumaPagina
 * label instead. onCreateView inflates the layout, and onViewCreated finds the three views and
 * keeps them in fields. It then attaches a WebViewClient that opens each followed link in this
 * same view and shows the progress bar from the start to the end of each page load.
 */
package com.br.belreren;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.br.belreren.narita.R;

/**
 * Shows a page inside the app: the "url" argument of a drawer menu item. Links stay in this
 * WebView.
 */
public class WebviewFragment extends Fragment {

    private WebView webView;
    private ProgressBar progress;
    private TextView lblNenhumaPagina;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AppCompatActivity or this cast throws; the action bar can be null,
        // for example under a theme without one, so it is shown only when present.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webview);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        lblNenhumaPagina = (TextView) view.findViewById(R.id.lblNenhumaPagina);

        String url = getUrl();
        // TextUtils.isEmpty is true for both null and "", so a missing "url" argument also ends
        // here and nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            lblNenhumaPagina.setVisibility(View.VISIBLE);
            return;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps it in this view instead of
                // letting the system open another app; only the String overload is overridden.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * The page to show; RevisoesFragment gives its own.
     */
    protected String getUrl() {
        // getArguments must return a Bundle here or this call throws; a Bundle without "url" gives
        // null, which onViewCreated shows as the empty-page label.
        return getArguments().getString("url");
    }
}
