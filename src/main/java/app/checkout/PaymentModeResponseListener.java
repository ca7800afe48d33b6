package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.Objects;

import org.json.JSONObject;

import app.ui.DisplayHelper;
import c6.CommonUtils;
import app.util.OrderStatusHelper;

public class PaymentModeResponseListener implements Response.Listener<JSONObject> {
    public final FinalCheckoutFragment fragment;
    public final String paymentMode;
    public final String orderId;

    public PaymentModeResponseListener(final FinalCheckoutFragment fragment, final String paymentMode, final String orderId) {
        this.fragment = fragment;
        this.paymentMode = paymentMode;
        this.orderId = orderId;
    }

    @Override
    public void onResponse(final JSONObject response) {

        // Return while detached, before touching the dialog or host activity.
        if (!fragment.isAdded()) {
            return;
        }

        Objects.requireNonNull(fragment);

        boolean paymentModeSupport = false;
        // Only COD, CyberSource and SimplePunchout are accepted, in any case; null or empty is
        // rejected.
        if (paymentMode != null && !paymentMode.equalsIgnoreCase("")) {
            if (paymentMode.equalsIgnoreCase("COD") || paymentMode.equalsIgnoreCase("CyberSource") || paymentMode.equalsIgnoreCase("SimplePunchout")) {
                paymentModeSupport = true;
            } else {
                paymentModeSupport = false;
            }
        } else {
            paymentModeSupport = false;
        }


        // Rejected modes show the error title and stop without sending any request.
        if (!paymentModeSupport) {
            fragment.setTitleFromResource(R.string.error_paymentmode);
            if (fragment.paymentInstructionProgressDialog != null && fragment.paymentInstructionProgressDialog.isShowing()) {
                fragment.paymentInstructionProgressDialog.dismiss();
            }
            return;
        }

        // This branch follows the fragment's own cash-on-delivery state, not paymentMode, so a
        // "COD" paymentMode can still reach the else branch.
        if (fragment.isCashOnDelivery()) {

            // OrderStatusHelper.orderId is set before the request is queued.
            OrderStatusHelper.orderId = orderId;

            JSONObject js2 = new JSONObject();
            String language = "R";
            try {
                js2.put("userEmail", DisplayHelper.getInstance(fragment.getActivity()).selectedId);

                // Always true here, so paymentMethod is always "COD" on this path.
                if (fragment.isCashOnDelivery()) {
                    js2.put("paymentMethod", "COD");
                } else {
                    js2.put("paymentMethod", paymentMode);
                }

                js2.put("storeId", "10001");
                js2.put("catalogId", "10101");
                js2.put("langId", "-1");
                js2.put("orderId", orderId);
                js2.put("appVersion", CommonUtils.getAppVersion(fragment.getActivity()));

                // currentUserType is "R" for a logged-in user and "G" otherwise.
                if (((AppController) fragment.getActivity().getApplication()).isLoggedIn()) {
                    language = "R";
                } else {
                    language = "G";
                }
                js2.put("currentUserType", language);


            } catch (Exception e) {
                // A failure is only printed; the request is still sent with the fields added so
                // far.
                e.printStackTrace();
            }

            final String url = "https://www.shop.example/wcs/resources/store/10001/shopPayments/getPaymentUrl";
            final Request<JSONObject> jsonRequest2 = new TokenPostRequest(fragment, Request.Method.POST, url, js2, new PaymentUrlResponseListener(fragment, orderId), new PaymentUrlErrorListener(fragment));
            jsonRequest2.setShouldCache(false);
            jsonRequest2.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonRequest2, "STORE_APP");

        } else {
            boolean skipPrePayment = false;

            // From here payProgressDialog must be non-null; unlike the rejected-mode path it is
            // not checked.
            if (paymentMode != null && paymentMode.equalsIgnoreCase("SimplePunchout")) {
                skipPrePayment = true;
                fragment.paymentInstructionProgressDialog.setMessage(fragment.getString(R.string.pleasewait_redirectingtogateway));
            } else {
                fragment.paymentInstructionProgressDialog.setMessage(fragment.getString(R.string.pleasewait_finalizingorder));
            }


            // SimplePunchout goes straight to the payment URL request and returns; CyberSource
            // falls through to the inventory check below.
            if (skipPrePayment) {

                OrderStatusHelper.orderId = orderId;

                JSONObject js2 = new JSONObject();
                String language = "R";
                try {
                    js2.put("userEmail", DisplayHelper.getInstance(fragment.getActivity()).selectedId);

                    // Not cash on delivery on this path, so paymentMethod carries paymentMode,
                    // e.g. "SimplePunchout".
                    if (fragment.isCashOnDelivery()) {
                        js2.put("paymentMethod", "COD");
                    } else {
                        js2.put("paymentMethod", paymentMode);
                    }

                    js2.put("storeId", "10001");
                    js2.put("catalogId", "10101");
                    js2.put("langId", "-1");
                    js2.put("orderId", orderId);
                    js2.put("appVersion", CommonUtils.getAppVersion(fragment.getActivity()));

                    if (((AppController) fragment.getActivity().getApplication()).isLoggedIn()) {
                        language = "R";
                    } else {
                        language = "G";
                    }
                    js2.put("currentUserType", language);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String url = "https://www.shop.example/wcs/resources/store/10001/shopPayments/getPaymentUrl";
                final Request<JSONObject> jsonRequest2 = new TokenPostRequest(fragment, Request.Method.POST, url, js2, new PaymentUrlResponseListener(fragment, orderId), new PaymentUrlErrorListener(fragment));
                jsonRequest2.setShouldCache(false);
                jsonRequest2.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                AppController.getInstance().addToRequestQueue(jsonRequest2, "STORE_APP");
                return;
            }

            // fragment.pendingAmount is stored as the order id and sent as orderId in the body.
            OrderStatusHelper.orderId = fragment.pendingAmount;

            JSONObject js = new JSONObject();
            String language = "R";
            try {
                js.put("orderId", fragment.pendingAmount);
                // userType is "R" for a logged-in user and "G" otherwise.
                if (((AppController) fragment.getActivity().getApplication()).isLoggedIn()) {
                    language = "R";
                } else {
                    language = "G";
                }
                js.put("userType", language);
                js.put("userEmail", DisplayHelper.getInstance(fragment.getActivity()).selectedId);
                js.put("phone", DisplayHelper.getInstance(fragment.getActivity()).selectedName);
                js.put("src", "android");
                js.put("langId", "-1");
                js.put("appVersion", CommonUtils.getAppVersion(fragment.getActivity()));

            } catch (Exception e) {
                e.printStackTrace();
            }


            final String url = "https://www.shop.example/wcs/resources/store/10001/shopPayments/prePaymentInventoryVerification";
            final Request<JSONObject> jsonRequest2 = new InventoryCheckRequest(fragment, Request.Method.POST, url, js, new CyberSourceResponseListener(fragment), new InventoryCheckErrorListener(fragment));
            jsonRequest2.setShouldCache(false);
            jsonRequest2.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonRequest2, "STORE_APP");
        }
    }
}
