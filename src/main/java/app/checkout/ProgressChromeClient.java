/*
 * Hides the payment fragment's progress bar once the web view reports load progress of 90 or more;
 * lower values leave it unchanged.
 */
package app.checkout;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * payment chrome client
 */
public class ProgressChromeClient extends WebChromeClient {

    public final PaymentWebFragment owner;

    public ProgressChromeClient(PaymentWebFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        if (newProgress >= 90) {
            owner.progressBar.setVisibility(View.GONE);
        }
    }
}
