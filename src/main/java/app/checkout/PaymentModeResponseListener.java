/*
 * Handles the reply to a payment-mode request on the final checkout screen and starts the next
 * payment call. The mode string must be COD, CyberSource or SimplePunchout, matched ignoring case;
 * anything else shows a toast and stops. Cash on delivery and SimplePunchout both post to
 * getPaymentUrl with PaymentUrlResponseListener, while other accepted cases post an inventory
 * check whose success goes to CyberSourceResponseListener. Each path stores an order id in the
 * static OrderStatusHelper.orderId before queuing its request.
 */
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
    /**
     * Order id sent to getPaymentUrl; the inventory path uses fragment.orderId instead.
     */
    public final String orderId;

    public PaymentModeResponseListener(final FinalCheckoutFragment fragment, final String paymentMode, final String orderId) {
        this.fragment = fragment;
        this.paymentMode = paymentMode;
        this.orderId = orderId;
    }

    @Override
    public void onResponse(final JSONObject response) {

        // The response body is never read; only the constructor values and fragment state decide
        // what happens next.
        if (!fragment.isAdded()) {
            return;
        }

        Objects.requireNonNull(fragment);

        // Example: "cod" is accepted, while null, "" or "Wallet" leave this false.
        boolean paymentModeSupport = false;
        if (paymentMode != null && !paymentMode.equalsIgnoreCase("")) {
            if (paymentMode.equalsIgnoreCase("COD") || paymentMode.equalsIgnoreCase("CyberSource") || paymentMode.equalsIgnoreCase("SimplePunchout")) {
                paymentModeSupport = true;
            } else {
                paymentModeSupport = false;
            }
        } else {
            paymentModeSupport = false;
        }


        // Rejected modes close the progress dialog if it is showing and send no request.
        if (!paymentModeSupport) {
            fragment.showToast(R.string.error_paymentmode);
            if (fragment.paymentInstructionProgressDialog != null && fragment.paymentInstructionProgressDialog.isShowing()) {
                fragment.paymentInstructionProgressDialog.dismiss();
            }
            return;
        }

        // Branch chosen by fragment.isCashOnDelivery(), not by the string, so the string must
        // still pass the check above; a mode of "COD" with isCashOnDelivery() false falls to the
        // inventory path.
        if (fragment.isCashOnDelivery()) {

            // Static field; overwritten on each call that reaches this point.
            OrderStatusHelper.orderId = orderId;

            JSONObject paymentUrlBody = new JSONObject();
            String userType = "R";
            try {
                paymentUrlBody.put("userEmail", DisplayHelper.getInstance(fragment.getActivity()).userEmail);

                // Already inside the cash-on-delivery branch, so this test repeats the one above
                // and normally yields COD.
                if (fragment.isCashOnDelivery()) {
                    paymentUrlBody.put("paymentMethod", "COD");
                } else {
                    paymentUrlBody.put("paymentMethod", paymentMode);
                }

                // storeId matches the 10001 in the request path.
                paymentUrlBody.put("storeId", "10001");
                paymentUrlBody.put("catalogId", "10101");
                paymentUrlBody.put("langId", "-1");
                paymentUrlBody.put("orderId", orderId);
                paymentUrlBody.put("appVersion", CommonUtils.getAppVersion(fragment.getActivity()));

                // Logged-in users are sent as R, guests as G.
                if (((AppController) fragment.getActivity().getApplication()).isLoggedIn()) {
                    userType = "R";
                } else {
                    userType = "G";
                }
                paymentUrlBody.put("currentUserType", userType);


            } catch (Exception e) {
                // A failed put is only printed; the request is still sent with the fields set
                // before the failure.
                e.printStackTrace();
            }

            final String url = "https://www.shop.example/wcs/resources/store/10001/shopPayments/getPaymentUrl";
            // Success goes to PaymentUrlResponseListener with this order id, failure to
            // PaymentUrlErrorListener.
            final Request<JSONObject> request = new TokenPostRequest(fragment, Request.Method.POST, url, paymentUrlBody, new PaymentUrlResponseListener(fragment, orderId), new PaymentUrlErrorListener(fragment));
            request.setShouldCache(false);
            // 50 000 ms timeout, one retry, no backoff growth.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(request, "STORE_APP");

        } else {
            boolean skipPrePayment = false;

            // From here paymentInstructionProgressDialog must be non-null; unlike the rejected-mode path it is
            // not checked.
            if (paymentMode != null && paymentMode.equalsIgnoreCase("SimplePunchout")) {
                // SimplePunchout shows the redirect message and skips the inventory check, going
                // straight to getPaymentUrl.
                skipPrePayment = true;
                fragment.paymentInstructionProgressDialog.setMessage(fragment.getString(R.string.pleasewait_redirectingtogateway));
            } else {
                fragment.paymentInstructionProgressDialog.setMessage(fragment.getString(R.string.pleasewait_finalizingorder));
            }


            if (skipPrePayment) {

                // Same body as the cash-on-delivery path, except paymentMethod normally carries
                // the mode string, such as SimplePunchout.
                OrderStatusHelper.orderId = orderId;

                JSONObject paymentUrlBody = new JSONObject();
                String userType = "R";
                try {
                    paymentUrlBody.put("userEmail", DisplayHelper.getInstance(fragment.getActivity()).userEmail);

                    if (fragment.isCashOnDelivery()) {
                        paymentUrlBody.put("paymentMethod", "COD");
                    } else {
                        paymentUrlBody.put("paymentMethod", paymentMode);
                    }

                    paymentUrlBody.put("storeId", "10001");
                    paymentUrlBody.put("catalogId", "10101");
                    paymentUrlBody.put("langId", "-1");
                    paymentUrlBody.put("orderId", orderId);
                    paymentUrlBody.put("appVersion", CommonUtils.getAppVersion(fragment.getActivity()));

                    if (((AppController) fragment.getActivity().getApplication()).isLoggedIn()) {
                        userType = "R";
                    } else {
                        userType = "G";
                    }
                    paymentUrlBody.put("currentUserType", userType);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String url = "https://www.shop.example/wcs/resources/store/10001/shopPayments/getPaymentUrl";
                final Request<JSONObject> request = new TokenPostRequest(fragment, Request.Method.POST, url, paymentUrlBody, new PaymentUrlResponseListener(fragment, orderId), new PaymentUrlErrorListener(fragment));
                request.setShouldCache(false);
                request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                AppController.getInstance().addToRequestQueue(request, "STORE_APP");
                // Returning here keeps the inventory check below from also being sent.
                return;
            }

            // fragment.orderId is stored as OrderStatusHelper.orderId and sent as orderId in the body.
            OrderStatusHelper.orderId = fragment.orderId;

            // Differs from the getPaymentUrl body: keys userType, phone and src, no paymentMethod,
            // storeId or catalogId.
            JSONObject inventoryBody = new JSONObject();
            String userType = "R";
            try {
                inventoryBody.put("orderId", fragment.orderId);
                if (((AppController) fragment.getActivity().getApplication()).isLoggedIn()) {
                    userType = "R";
                } else {
                    userType = "G";
                }
                inventoryBody.put("userType", userType);
                inventoryBody.put("userEmail", DisplayHelper.getInstance(fragment.getActivity()).userEmail);
                inventoryBody.put("phone", DisplayHelper.getInstance(fragment.getActivity()).mobilePhone);
                inventoryBody.put("src", "android");
                inventoryBody.put("langId", "-1");
                inventoryBody.put("appVersion", CommonUtils.getAppVersion(fragment.getActivity()));

            } catch (Exception e) {
                // On a put failure the partial body is still sent.
                e.printStackTrace();
            }


            final String url = "https://www.shop.example/wcs/resources/store/10001/shopPayments/prePaymentInventoryVerification";
            // Success continues to CyberSourceResponseListener, failure to
            // InventoryCheckErrorListener; for example a CyberSource mode reaches here.
            final Request<JSONObject> request = new InventoryCheckRequest(fragment, Request.Method.POST, url, inventoryBody, new CyberSourceResponseListener(fragment), new InventoryCheckErrorListener(fragment));
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(request, "STORE_APP");
        }
    }
}
