/*
 * Shows the hosted payment page in a WebView and reports the outcome to the server. onCreateView
 * enables JavaScript and cookies, takes the page address from the cyberSourceUrl argument and
 * installs CyberSourceWebViewClient, which fills paymentParams. submitPaymentResult posts those
 * parameters and the order id, with WCToken and WCTrustedToken headers. On success it clears the
 * cart count and shows order completion; on cancellation or error it returns to the cart.
 * progressDialog is shared with the web view client and the payment listeners.
 */
package app.login;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.checkout.BaseFragment;
import app.checkout.CartFragment;
import app.checkout.OrderCompleteFragment;
import app.ui.PrefsHelper;
import app.util.LoadingDialog;
import app.util.OrderStatusHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentFragment extends BaseFragment {

    public static final int DEFAULT_VALUE = 0;

    public LoadingDialog progressDialog;

    public WebView webView;
    /**
     * Replaced in onCreateView when the cyberSourceUrl argument is present.
     */
    public String cyberSourceUrl = "";
    /**
     * Filled by CyberSourceWebViewClient from the redirect query string; submitPaymentResult sends
     * every entry.
     */
    public HashMap<String, String> paymentParams = new HashMap<>();

	@Override
	public boolean handleBackPressed() {
		return false;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
    	View view = inflater.inflate(R.layout.fragment_webview_cybersource, container, false);
    	webView = (WebView) view.findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        selectNavigationItem(R.string.title_onlinepayment);

        if (getArguments() != null && getArguments().getString("cyberSourceUrl") !=null)
            cyberSourceUrl = getArguments().getString("cyberSourceUrl");

        // The client is set before the first load so that early redirects already pass through its
        // URL handling.
        webView.setWebViewClient(new CyberSourceWebViewClient(this));
        webView.loadUrl(AppController.getInstance().rewriteUrl(cyberSourceUrl));

        return view;
    }

    /**
     * Submit payment or cancel result to server.
     *
     * @param success true on payment success, false on payment cancellation
     */
    public final void submitPaymentResult(final boolean success) {
        // Populate the POST parameters
        JSONObject params = new JSONObject();
        try {
            // Without collected parameters nothing is posted: an error message is shown and the
            // method returns.
            if (paymentParams != null && paymentParams.size() != 0) {
                // Reuses the dialog that the web view client opened on the accepted path, so only
                // one is shown.
                if (progressDialog == null) {
                    progressDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, false);
                }
                for (String key : paymentParams.keySet()) {
                    // Collected keys go in first. orderId and langId are put afterwards, so they
                    // overwrite any query parameter with the same name.
                    params.put(key, paymentParams.get(key));
                }
                params.put("orderId", OrderStatusHelper.orderId);
                params.put("langId", "-1");
                // A cancellation adds reason_code CANCEL; a success sends the parameters as
                // received.
                if (!success)
                    params.put("reason_code", "CANCEL");
            } else {
                showNetworkError(null, getString(R.string.error_server_notupdated_post_payment), null);
                return;
            }
        } catch (Exception e) {
            // A JSON failure is only printed, and the request below still goes out with the fields
            // added so far.
            e.printStackTrace();
        }

        String url = "https://www.shop.example/wcs/resources/store/10001/shopPayments/punchoutPaymentCallBackHandler";
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is closed before either outcome changes screens.
                if(progressDialog !=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // getActivity() is cast to AccountActivity and to HomeActivity in this branch, so
                // the host must be both. The cart line count is zeroed and onCartLoaded called
                // before the back stack is cleared and order completion shown.
                if (success) {
                    ((AppController)getActivity().getApplication()).cartLineCount = 0;
                    ((AccountActivity)getActivity()).onCartLoaded();
                    clearBackStack();
                    ((HomeActivity)getActivity()).replaceFragment(new OrderCompleteFragment(OrderStatusHelper.orderId), true);
                } else {
                    showNetworkError(null, getString(R.string.fail_payment), null);
                    showCart(PaymentFragment.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog !=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A failed callback post ends like a cancelled payment: a message, then back to
                // the cart.
                showNetworkError(null, getString(R.string.error_server_notupdated_post_payment), null);
                showCart(PaymentFragment.this);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();


                Log.d("SHOP_APP", "WCToken = [hidden]");

                // Tokens are read from preferences when Volley asks for the headers, not when the
                // request is built.
                headers.put("WCToken", PrefsHelper.readPref(PaymentFragment.this.getActivity(), "WCToken"));
                headers.put("WCTrustedToken", PrefsHelper.readPref(PaymentFragment.this.getActivity(), "WCTrustedToken"));
                return headers;
            }
        };
        jsonObjectRequest.setShouldCache(false);
        // Timeout of 50000 ms with one retry at the same timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "SHOP_APP");
    }

    public static void showCart(PaymentFragment paymentFragment) {
        // The back stack is cleared before the cart is shown. The host activity must be an
        // AccountActivity for the cast below.
        paymentFragment.clearBackStack();
        ((AccountActivity)paymentFragment.getActivity()).showFragment(new CartFragment());
    }
}
