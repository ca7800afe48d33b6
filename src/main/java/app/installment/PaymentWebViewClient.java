/*
 * Watches page loads in the payment web view and ends the payment once the URL reports a status. A
 * URL containing "status=S" calls KnetPaymentFragment.redirectWithTracking with false;
 * "status=NC", "status=X" or "status=E" call it with true. The web view stops loading in each of
 * these cases. On an SSL error a confirm dialog is shown, and both of its buttons cancel the load,
 * with cancel also leaving the screen.
 */
package app.installment;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.DialogUtils;

public class PaymentWebViewClient extends WebViewClient {
    public final KnetPaymentFragment fragment;
    public PaymentWebViewClient(KnetPaymentFragment knetPaymentFragment) {
        fragment = knetPaymentFragment;
    }
    //WEBVIEW CLIENT CALLBACK CLASS FOR PAYMENT WINDOW; SETS THE CORRESPONDING RESULT.
    @Override
    public void onPageFinished(WebView view, String url) {

    }
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        DialogInterface.OnClickListener onContinue = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        };
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
                fragment.getActivity().onBackPressed();
            }
        };
        // Both buttons call handler.cancel(), so the page that raised the SSL error never loads;
        // only the cancel button also calls onBackPressed.
        DialogUtils.createConfirmDialog(fragment.getActivity(), onContinue, onCancel).show();

    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);

        // Matching uses contains on the whole URL, and "status=S" is checked first;
        // "...&status=NC" does not contain "status=S", so it reaches the next branch.
        if(url.contains("status=S")){
            //STOP WEBVIEW LOADING.
            view.stopLoading();
            KnetPaymentFragment.redirectWithTracking(fragment, url, false);
            //onSuccess
        }else if(url.contains("status=NC")){
            //STOP WEBVIEW LOADING.
            view.stopLoading();
            KnetPaymentFragment.redirectWithTracking(fragment, url, true);
            //onFailure
        }else if(url.contains("status=X") || url.contains("status=E")){

            //STOP WEBVIEW LOADING.
            view.stopLoading();
            KnetPaymentFragment.redirectWithTracking(fragment, url, true);
            //onFailure
        }
        // Returning true tells the WebView this method handled the navigation itself; the loadUrl
        // call above is what loads any URL with no status marker.
        return true;
    }
}
