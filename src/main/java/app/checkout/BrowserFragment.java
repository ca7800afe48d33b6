package app.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ellato.wcsandroid.R;

import app.ui.DisplayHelper;

/**
 * Shows a web page (e.g. the store locator map) inside the app. The URL is DisplayHelper's
 * pageUrl; the argument "TYPE" is the heading.
 */
public class BrowserFragment extends BaseFragment {

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) root.findViewById(R.id.webView);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        if (getArguments() != null && getArguments().getString("TYPE") != null) {
            setSubtitle(getArguments().getString("TYPE"));
        }

        progressBar.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Links open in this WebView, not in an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(DisplayHelper.getInstance(getActivity()).pageUrl);
        return root;
    }

    /** Back goes to the previous page of the WebView first. */
    @Override
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
