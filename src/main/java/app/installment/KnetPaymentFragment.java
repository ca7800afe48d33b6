/*
 * Hosts the KNET payment page in a WebView and, once a tracking ID is known, asks the server to
 * confirm the installment payment. The page URL, civil ID and customer number arrive as arguments
 * built by PaymentResponseListener; onCreate stores them, and onCreateView loads the page with
 * PaymentWebViewClient handling navigation. redirectWithTracking pulls a tracking ID out of a URL
 * and calls fetchConfirmation, whose reply either reports a not-captured result back to
 * AccountSummaryFragment or opens PaymentSuccessFragment.
 */
package app.installment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.checkout.BaseFragment;
import app.util.LoadingDialog;
import app.login.AccountActivity;
import app.model.PaymentResponse;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import org.json.JSONObject;

public class KnetPaymentFragment extends BaseFragment {
    public WebView webView;
    public String webviewUrl = "";
    public String civilId="";
    public String customerNo="";
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // The fields keep their empty defaults only when there are no arguments; a missing key
        // inside the bundle yields null instead.
        if (bundle != null) {
            webviewUrl = bundle.getString("knet_webview_url");
            civilId=bundle.getString("civilid");
            customerNo=bundle.getString("customerno");
        }

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.installment_knet, null);
        ((HomeActivity) getActivity()).overflowButton.setVisibility(View.GONE);
        webView = (WebView) view.findViewById(R.id.webview);
        // JavaScript, cookie acceptance and the client are all set before loadUrl, so the first
        // navigation already goes through PaymentWebViewClient.
        webView.getSettings().setJavaScriptEnabled(true);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new PaymentWebViewClient(this));
        // The stored URL is passed through AppController's rewriteUrl before it is loaded.
        webView.loadUrl(AppController.getInstance().rewriteUrl(webviewUrl));
        return view;
    }

    /**
     * Scans the &-separated parts for the first one containing trackingId, then takes the piece
     * between its first and second '='. For example, "a=1&trackingId=42&b=2" yields "42", which is
     * sent with fromPage detailPage when paymentFailed is true and confirmOrder otherwise. If no
     * part matches, or the match has no '=', nothing is requested; any exception, such as one from
     * a null url, is printed and swallowed.
     */
    public static void redirectWithTracking(KnetPaymentFragment fragment, String url, boolean paymentFailed) {
        try {
            String[] urlParts = url.split("&");
            String tracking = "";
            for (int i = 0; i < urlParts.length; i++) {
                if (urlParts[i].contains("trackingId")) {
                    tracking = urlParts[i];
                    break;
                }
            }
            if (!tracking.isEmpty() && !tracking.equals("")) {
                String[] arrTrack = tracking.split("=");
                // A part such as "trackingId" with no '=' splits into a single piece and is
                // skipped.
                if (arrTrack.length >= 2) {
                    String trackingId = arrTrack[1];
                    if (paymentFailed) {
                        fragment.fetchConfirmation(trackingId, "detailPage");
                    } else {
                        fragment.fetchConfirmation(trackingId, "confirmOrder");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the wait dialog, then sends a GET confirm request built from the tracking ID, the
     * stored customer details and the page name in from, which also decides how the reply is
     * handled.
     */
    public final void fetchConfirmation(String trackingId, String from) {

        loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);

        String urlInstallment= "https://www.shop.example/wcs/resources/store/10001/installment/installmentConfirm?";
        String finalurl = urlInstallment + "trackingId=" + trackingId + "&customerNo=" + customerNo + "&civilId=" + civilId + "&fromPage=" + from+"&tag=Mobile";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, finalurl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        // The reply can arrive after the fragment is detached, when getActivity
                        // would be null, so in that case it is dropped.
                        if (!isAdded()) return;
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        PaymentResponse paymentResponse = new Gson().fromJson(response.toString(), PaymentResponse.class);

                        // On the failure path the loop pops the back stack twice. Before the
                        // second pop, it sends request code 111 with RESULT_OK and the response,
                        // with its status replaced by the not-captured text, to the fragment
                        // tagged with AccountSummaryFragment's class name.
                        if (from.equals("detailPage")) {
                            for (int i = 0; i < 2; i++) {
                                if (i == 1) {
                                    BaseFragment fragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AccountSummaryFragment.class.toString());
                                    Intent intent = new Intent();
                                    intent.putExtra("civilid", civilId);
                                    intent.putExtra("tracking_id", trackingId);
                                    intent.putExtra("customerno", customerNo);
                                    paymentResponse.status=getString(R.string.not_captured_status);
                                    intent.putExtra("failure_Response", paymentResponse);
                                    fragment.onActivityResult(111, Activity.RESULT_OK, intent);
                                }

                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } else {
                            // The success page opens only when Gson produced an object, and that
                            // object travels to it as a Parcelable argument.
                            if (paymentResponse != null) {
                                PaymentSuccessFragment fragment = new PaymentSuccessFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("success_Response", paymentResponse);
                                fragment.setArguments(bundle);
                                ((AccountActivity) getActivity()).replaceFragment(fragment, true);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                {
                    if (!isAdded()) return;

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Failures dismiss the dialog and show the generic server-error message
                    // through showNetworkError.
                    showNetworkError(error, getActivity().getResources().getString(R.string.error_server_exception500), null);
                }
            }
        });

        //Setting the timeout in request
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000, 1,
                1.0f));

        // This confirm call uses a 50000 ms timeout with one retry and a backoff multiplier of
        // 1.0, not the default retry count used by the login and compose requests.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "AL_YOUSIFI"/* tag */);

    }

}
