/*
 * Hosts the online payment page in a WebView with JavaScript, DOM storage and file access turned
 * on. The page address is DisplayHelper's pageUrl, passed through AppController.rewriteUrl before
 * loading. The chrome client and the web view client both receive this fragment. When a dialog
 * button is pressed, onClick clears the back stack and shows a new CartFragment.
 */
package app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ellato.wcsandroid.R;

import java.util.HashMap;
import java.util.Objects;

import app.util.LoadingDialog;
import app.login.AccountActivity;
import app.ui.DisplayHelper;

/**
 * Hosts the online payment page in a WebView. The loaded URL is DisplayHelper's pageUrl, not
 * anything taken from the arguments.
 */
public class PaymentWebFragment extends BaseFragment implements DialogInterface.OnClickListener{

    public WebView                 webView;
    public ProgressBar             progressBar;
    public static final int         DEFAULT_CODE = 0;
    public String                  pageUrl;
    public AlertDialog             dialog;
    public LoadingDialog           loadingDialog;
    public HashMap<String, String> submitParams = new HashMap<String, String>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws NullPointerException at attach time if DisplayHelper yields no instance.
        // onCreateView reads pageUrl from that instance.
        Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root  = inflater.inflate(R.layout.fragment_webview, null);
        setHasOptionsMenu(true);

        webView = (WebView) root.findViewById(R.id.webView);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        selectNavigationItem(R.string.title_onlinepayment);

        String url = DisplayHelper.getInstance(getActivity()).pageUrl;

        progressBar.setVisibility(View.VISIBLE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Cache mode LOAD_NO_CACHE makes the page load from the network each time, not from the
        // WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new PaymentWebViewClient(this));
        webView.loadUrl(com.ellato.wcsandroid.utils.AppController.getInstance().rewriteUrl(url));

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // The dialog field must be assigned before this callback runs, because cancel is called on
        // it rather than on the dialogInterface argument. The button index is ignored: either
        // button leads to the cart, and the host must be an AccountActivity.
        dialog.cancel();
        clearBackStack();

        ((AccountActivity) getActivity()).showFragment(new CartFragment());

    }
}
