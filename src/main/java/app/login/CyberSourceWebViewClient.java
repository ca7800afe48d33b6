/*
 * Drives the hosted payment page inside the payment fragment's WebView. When navigation reaches
 * the order summary view, it copies the query parameters into the fragment's paymentParams. On an
 * ACCEPT decision it posts a checkout request, whose success listener then reports the result to
 * the server. Any other decision reports a cancellation at once. SSL errors open a confirm dialog
 * whose two buttons both cancel the load; the second also goes back.
 */
package app.login;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.util.DialogUtils;
import app.util.LoadingDialog;
import app.util.OrderStatusHelper;

import org.json.JSONObject;

public class CyberSourceWebViewClient extends WebViewClient {

	public final PaymentFragment paymentFragment;

    public CyberSourceWebViewClient(PaymentFragment paymentFragment) {this.paymentFragment = paymentFragment;}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url)
	{
		// Every URL is loaded in this same WebView and true is returned below, so navigation stays
		// inside the app.
		view.loadUrl(url);
		if (url.contains("SingleShipmentOrderSummaryView"))
		{
			view.stopLoading();
			// Collect the query parameters returned by the payment page
			String[] queryParams = url.substring(url.indexOf("?") + 1).split("&");
			for (String item : queryParams) {
				// The limit of 2 keeps later equals signs inside the value. Items without a value
				// are skipped, as are the krypto and ddkey keys, and values are URL-decoded.
				String[] parts = item.split("=", 2);
				if (parts != null && parts.length >= 2 && !parts[0].equals("krypto") && !parts[0].equals("ddkey")) {
					paymentFragment.paymentParams.put(parts[0], android.net.Uri.decode(parts[1]));
				}
			}
			// The decision is compared without case, so "accept" also counts.
			if (paymentFragment.paymentParams.containsKey("decision") &&  paymentFragment.paymentParams.get("decision").equalsIgnoreCase("ACCEPT"))
			{
                paymentFragment.showToast(paymentFragment.getString(R.string.success_payment));
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();

                // The dialog is kept on the fragment so the payment listeners can dismiss it, and
                // submitPaymentResult reuses it instead of opening another.
                paymentFragment.progressDialog = LoadingDialog.show(paymentFragment.getActivity(), paymentFragment.getResources().getString(R.string.pleasewait_finalizingorder), true, false);
                paymentFragment.progressDialog.setMessage(paymentFragment.getString(R.string.pleasewait_finalizingorder));

                // Populate the POST parameters
                JSONObject params = new JSONObject();
                try {
                    params.put("orderId", OrderStatusHelper.orderId);
                    params.put("langId", "-1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String checkoutUrl = "https://www.shop.example/wcs/resources/store/10001/cart/@self/checkout";
                Request<JSONObject> jsonObjectRequest = new TokenAuthRequest(paymentFragment, Request.Method.POST, checkoutUrl, params, new PaymentSuccessListener(paymentFragment), new PaymentErrorListener(paymentFragment));
                jsonObjectRequest.setShouldCache(false);
                // Timeout of 50000 ms with one retry; the multiplier of 1 keeps the retry's
                // timeout at 50000 ms.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
                AppController.getInstance().addToRequestQueue(jsonObjectRequest, "SHOP_APP");
			}
			else
			{
				// A decision other than ACCEPT, or a missing one, is reported as a cancellation
				// using the parameters just collected.
				paymentFragment.submitPaymentResult(false);
			}
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError  error) {
        DialogUtils.createConfirmDialog(paymentFragment.getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        paymentFragment.getActivity().onBackPressed();
                    }
                }
        ).show();
    }
}
