/*
 * Intercepts every navigation in the payment web view and acts on the URL. A URL containing the
 * order-submit marker ends payment: its query pairs are stored in the fragment's submitParams, a
 * finalizing dialog is shown, and a checkout POST carrying the current order id is queued.
 * Payment-page URLs are loaded, and any other URL stops loading and shows a payment-failure
 * dialog. The client shares the fragment's webView, submitParams, loadingDialog, dialog and
 * pageUrl. On an SSL error, either dialog button cancels the load.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.login.AccountActivity;
import app.util.DialogUtils;
import app.util.LoadingDialog;
import app.util.OrderStatusHelper;

import java.util.Objects;

import org.json.JSONObject;

/**
 * payment web view client
 */
public class PaymentWebViewClient extends WebViewClient {

    public final PaymentWebFragment owner;

    public PaymentWebViewClient(PaymentWebFragment fragment) {
        this.owner = fragment;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // A null URL throws here rather than reaching any branch.
        if (Objects.requireNonNull(url).contains("OrderProcessServiceOrderSubmit")) {

            owner.webView.stopLoading();

            // keep the query parameters of the submit url
            String[] params = url.substring(url.indexOf("?") + 1).split("&");
            // For "...?a=1&b=2" this stores a→1 and b→2. A pair without '=' is skipped, and
            // "x=y=z" stores only x→y. If the URL has no '?', indexOf gives -1, so the whole URL
            // is split.
            for (String param : params) {
                String[] pair = param.split("=");
                if (pair != null && pair.length >= 2) {
                    owner.submitParams.put(pair[0], pair[1]);
                }
            }

            owner.loadingDialog = LoadingDialog.show(owner.getActivity(), owner.getResources().getString(R.string.pleasewait_finalizingorder), true, false);
            owner.loadingDialog.setMessage(owner.getString(R.string.pleasewait_finalizingorder));

            JSONObject object = new JSONObject();
            try {
                // A failure to add the order id is only printed, and the checkout is still sent.
                object.put("orderId", OrderStatusHelper.orderId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Request<JSONObject> checkoutRequest = new PostPaymentTokenRequest(owner, Request.Method.POST,
                    "https://www.store.example/wcs/resources/store/10001/cart/@self/checkout", object,
                    new PostPaymentCheckoutListener(owner), new PostPaymentCheckoutErrorListener(owner));

            checkoutRequest.setShouldCache(false);
            checkoutRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));

            AppController.getInstance().addToRequestQueue(checkoutRequest, "EXAMPLE_STORE");


            // The success toast appears as soon as the checkout is queued, before its reply
            // arrives.
            owner.showToast(owner.getString(R.string.success_payment));


        } else if (url.contains("paymentpage.htm")) {


            // The load is started here because returning true stops the web view from loading the
            // URL itself.
            owner.webView.loadUrl(url);
        } else {

            owner.webView.stopLoading();

            AlertDialog alertDialog;
            if (owner.isAdded()) {

                Activity activity = (AccountActivity) owner.getActivity();
                alertDialog = new AlertDialog.Builder(activity, R.style.dialog).create();
                alertDialog.setCancelable(false);

                alertDialog.setMessage(activity.getString(R.string.fail_payment));
                alertDialog.setIcon(R.mipmap.ic_launcher);
                // The fragment itself handles the OK button's click.
                alertDialog.setButton(activity.getString(R.string.ok), owner);
            } else {
                alertDialog = null;
            }

            // Stored on the fragment even when null, which happens when the fragment is detached.
            owner.dialog = alertDialog;
            if (alertDialog != null) {
                alertDialog.show();
            }
        }

        // This runs after whichever branch was taken above. The same URL arriving twice in a row
        // goes back one page instead of being recorded again.
        if (owner.pageUrl != null && url.equals(owner.pageUrl)) {

            owner.webView.goBack();
            return true;
        }

        owner.pageUrl = url;
        // The method returns true on every path, so the web view never follows a link on its own.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        // Both dialog buttons cancel the handler, so a page with a certificate error is never
        // loaded. The second button also leaves the screen through back.
        DialogUtils.createConfirmDialog(owner.getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                handler.cancel();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                handler.cancel();
                owner.getActivity().onBackPressed();
            }
        }).show();

    }

}
