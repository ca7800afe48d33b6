/*
 * Shared base for the account and checkout screens. It links each fragment to its host for
 * back-press handling and offers helpers that swap in other screens. It sends two requests that
 * carry tokens: one loads the person's addresses and one recalculates a cart. Both read the two
 * token headers from preferences and report back through empty hook methods that subclasses
 * override. Dialog, toast and parsing helpers check that the fragment is still attached, and the
 * host is cast to both HomeActivity and AccountActivity, so it has to be an instance of each.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.LoadingDialog;
import app.login.AccountActivity;
import app.model.Address;
import app.ui.ErrorDetails;
import app.ui.PrefsHelper;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    /**
     * Assigned in onCreate from the host activity, which the lifecycle runs before onStart reads
     * it.
     */
    public BackHandlerInterface backHandler;

    /**
     * The host implements this so it learns which fragment is in front each time one starts.
     */
    public interface BackHandlerInterface {
        void onFragmentResumed(BaseFragment baseFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        hideKeyboard();
        this.backHandler.onFragmentResumed(this);
    }

    public AppController getAppController() {
        // Needs an attached activity whose application object is an AppController.
        return (AppController) getActivity().getApplication();
    }

    public void hideKeyboard() {
        View currentFocus;
        // Does nothing when detached or when no view holds focus, because the keyboard is hidden
        // through the focused view's window token.
        if (isAdded() && getActivity() != null && (currentFocus = getActivity().getCurrentFocus()) != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public abstract boolean handleBackPressed();

    /**
     * Fetches the signed-in person's record and lets the host's parseAddresses turn it into a
     * list. The list is stored in AppController before onCartUpdated runs, so the subclass sees
     * the new addresses.
     */
    public void loadPersonData() {
        LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, "https://shop.example/wcs/resources/store/10001/person/@self", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The success path is skipped once the fragment is detached, because parsing and
                // storing both need the host activity.
                if (BaseFragment.this.isAdded()) {
                    List<Address> addresses = ((AccountActivity) BaseFragment.this.getActivity()).parseAddresses(BaseFragment.this.getActivity(), response);
                    BaseFragment.this.getAppController().setAddresses(addresses);
                    BaseFragment.this.onCartUpdated();
                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed before the attachment check so a late failure does not
                // leave it on screen.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (!BaseFragment.this.isAdded()) return;
                BaseFragment baseFragment = BaseFragment.this;
                baseFragment.showNetworkError(error, baseFragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Both tokens are reread from preferences whenever Volley asks for headers, not
                // when loadPersonData is called.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("WCToken", PrefsHelper.readPref(BaseFragment.this.getActivity(), "WCToken"));
                headers.put("WCTrustedToken", PrefsHelper.readPref(BaseFragment.this.getActivity(), "WCTrustedToken"));
                return headers;
            }
        };
        // The first try waits 50000 ms and one retry is allowed. With multiplier 1.0, Volley adds
        // the timeout to itself, so the retry waits 100000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
    }

    /**
     * Empty default hooks: calculateCart calls the first two, loadPersonData calls onCartUpdated,
     * and subclasses override what they need.
     */
    public void onCalculateError(VolleyError error) {
    }

    public void onCalculateSuccess(JSONObject response) {
    }

    public void onCartUpdated() {
    }

    public void onDataRefreshed() {
    }

    public void onLoadError(VolleyError error) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hides the history view and shows the overflow button whenever one of these fragments is
        // created; onDestroy sets the same state again.
        View historyView = ((HomeActivity) getActivity()).historyView;
        if (historyView != null) {
            historyView.setVisibility(View.GONE);
        }
        View overflowButton = ((HomeActivity) getActivity()).overflowButton;
        if (overflowButton != null) {
            overflowButton.setVisibility(View.VISIBLE);
        }
        hideKeyboard();
        // A host without BackHandlerInterface makes creation fail here with ClassCastException
        // instead of later in onStart.
        if (getActivity() instanceof BackHandlerInterface) {
            this.backHandler = (BackHandlerInterface) getActivity();
            return;
        }
        throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
    }

    @Override
    public void onDestroy() {
        // Restores the header state onCreate sets, so the screen shown next starts with history
        // hidden and overflow shown.
        super.onDestroy();
        ((HomeActivity) getActivity()).historyView.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).overflowButton.setVisibility(View.VISIBLE);
    }

    public void openAddressForm() {
        // Each open method builds the target fragment, passes its inputs in an arguments bundle
        // where it has any, and hands it to the host's replaceFragment.
        if (isAdded()) {
            ((AccountActivity) getActivity()).replaceFragment(new AddressFormFragment(), true);
        }
    }

    public void openOrderDetails(String orderId) {
        Fragment orderDetailFragment = new OrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ORDER_ID", orderId);
        orderDetailFragment.setArguments(bundle);
        ((AccountActivity) getActivity()).replaceFragment(orderDetailFragment, true);
    }

    public void openAddressList(String title, boolean checkoutWorkflow) {
        Fragment addressListFragment = new AddressListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headertitle", title);
        bundle.putBoolean("ischeckoutworkflow", checkoutWorkflow);
        addressListFragment.setArguments(bundle);
        ((AccountActivity) getActivity()).replaceFragment(addressListFragment, true);
    }

    public void openProductDetails(String catalogEntryId, String sectionName) {
        if (isAdded()) {
            ((AccountActivity) getActivity()).replaceFragment(new ProductDetailFragment(catalogEntryId, sectionName), true);
        }
    }

    /**
     * Takes the text before the first comma and strips quotes, '[' and each backslash-slash pair.
     * For example, ["x","y"] gives x. A value made only of commas, such as ",", splits to an empty
     * array and yields an empty string.
     */
    public String parseFirstElement(String value) {
        String[] split = value.split(",");
        return split.length > 0 ? split[0].replace("\"", "").replace("[", "").replace("\\/", "") : "";
    }

    public void refreshOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * These UI helpers forward to the host only while the fragment is attached, so calls from late
     * network callbacks are dropped.
     */
    public void selectNavigationItem(int titleResId) {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).showHeading(titleResId);
        }
    }

    public void setSubtitle(String heading) {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).onMessage(heading);
        }
    }

    public void showToast(int messageResId) {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).displayMessage(getActivity().getString(messageResId));
        }
    }

    public void showToast(String message) {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).displayMessage(message);
        }
    }

    /**
     * Returns null when detached, so callers must check the result. One listener serves both
     * buttons and tells them apart by its which argument. The dialog cannot be cancelled with back
     * or an outside tap.
     */
    public AlertDialog createConfirmDialog(int titleResId, int messageResId, int positiveResId, int negativeResId, DialogInterface.OnClickListener onClickListener) {
        if (!isAdded()) {
            return null;
        }
        AccountActivity accountActivity = (AccountActivity) getActivity();
        Objects.requireNonNull(accountActivity);
        AlertDialog.Builder builder = new AlertDialog.Builder(accountActivity, R.style.dialog);
        builder.setMessage(accountActivity.getString(messageResId)).setCancelable(false).setPositiveButton(positiveResId, onClickListener).setNegativeButton(negativeResId, onClickListener);
        return builder.create();
    }

    public void clearBackStack() {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).clearBackStack();
        }
    }

    public void showMessage(String title, String message) {
        if (!isAdded()) {
            return;
        }
        if (getActivity() != null) {
            ((AccountActivity) getActivity()).showMessageDialog(title, message, null);
        }
    }

    /**
     * Uses a null title with the host's message dialog.
     */
    public void showMessage(String message) { showMessage(null, message); }

    /**
     * Returns null for null or blank text and for text the pattern cannot parse, so callers never
     * see an exception. A new formatter in the default locale is built on each call.
     */
    public Date parseDate(String text, String pattern) {
        if (text == null || text.trim().equals("")) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            return simpleDateFormat.parse(text);
        } catch (ParseException | AssertionError e) {
            return null;
        }
    }

    public String formatDate(Date date, String pattern) {
        if (date == null) {
            return "-";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Builds an identifier-to-value map from the entry's attributes array, accepting the key
     * attributes or Attributes. Only rows whose displayable flag reads true, in any case, are
     * kept.
     */
    public HashMap<String, String> parseAttributes(JSONObject entry) {
        HashMap<String, String> attributes = new HashMap<>();
        try {
            JSONArray attributeArray = entry.optJSONArray("attributes");
            if (attributeArray == null) {
                attributeArray = entry.optJSONArray("Attributes");
            }
            if (attributeArray == null) {
                return attributes;
            }
            for (int i = 0; i < attributeArray.length(); i++) {
                String identifier = null;
                String value = null;
                try {
                    JSONObject attribute = attributeArray.getJSONObject(i);
                    if (!attribute.optString("displayable").equalsIgnoreCase("true")) {
                        continue;
                    }
                    identifier = attribute.optString("identifier");
                    try {
                        // The name is kept when no value can be read
                        value = attribute.optString("name");
                        // With lower-case values it reads values[0].value, otherwise
                        // Values[0].values. For example, {identifier:"color",
                        // values:[{value:"red"}]} stores color=red.
                        value = attribute.has("values") ? attribute.getJSONArray("values").getJSONObject(0).optString("value") : attribute.getJSONArray("Values").getJSONObject(0).optString("values");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                attributes.put(identifier, value);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return attributes;
    }

    /**
     * Posts to cart/{orderId}/calculate with calculationUsageId set to -1 through -7 and the
     * calculateOrder, doPrice and updatePrices flags.
     */
    public void calculateCart(String orderId) {
        String url = StringUtils.concatThree("https://shop.example/wcs/resources/store/10001/cart/", orderId, "/calculate");
        JSONObject body = new JSONObject();
        try {
            JSONArray usageIds = new JSONArray();
            usageIds.put("-1");
            usageIds.put("-2");
            usageIds.put("-3");
            usageIds.put("-4");
            usageIds.put("-5");
            usageIds.put("-6");
            usageIds.put("-7");
            body.put("calculationUsageId", usageIds);
            body.put("calculateOrder", "1");
            body.put("doPrice", "Y");
            body.put("updatePrices", "1");
            body.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success reaches onCalculateSuccess only while the fragment is attached, but
                // every error reaches onCalculateError, so an override of the error hook must
                // check isAdded itself.
                if (BaseFragment.this.isAdded()) {
                    BaseFragment.this.onCalculateSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseFragment.this.onCalculateError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("WCToken", PrefsHelper.readPref(BaseFragment.this.getActivity(), "WCToken"));
                headers.put("WCTrustedToken", PrefsHelper.readPref(BaseFragment.this.getActivity(), "WCTrustedToken"));
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
                return super.parseNetworkResponse(networkResponse);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
    }

    /**
     * Decides between a dialog, a silent return and a fresh login. A message parsed from the error
     * replaces the caller's message, and the third argument is not read.
     */
    public void showNetworkError(VolleyError error, String message, String ignored) {
        if (!isAdded()) {
            return;
        }
        if (getActivity() != null) {
            AccountActivity accountActivity = (AccountActivity) getActivity();
            String title = accountActivity.getResources().getString(R.string.network_error);
            ErrorDetails errorDetails = accountActivity.parseErrorResponse(error);
            if (errorDetails != null) {
                String serverMessage = errorDetails.message;
                // With neither a server message nor a caller message, the method returns here,
                // before the code check, so even a login code is then ignored.
                if (serverMessage == null || serverMessage.trim().equals("")) {
                    if (message == null) {
                        return;
                    }
                } else {
                    message = serverMessage;
                }
                String code = errorDetails.code;
                // These error codes trigger a fresh login instead of a dialog
                if (code == null || !(code.equals("CMN1039E") || errorDetails.code.equals("1011"))) {
                    if (error != null) {
                        StringBuilder builder = new StringBuilder("Error:");
                        builder.append(error.toString());
                        Log.d("STORE_APP", builder.toString());
                    }
                } else if (((AppController) accountActivity.getApplication()).isLoggedIn()) {
                    Toast.makeText(accountActivity, "User Loged in", Toast.LENGTH_LONG).show();
                    accountActivity.loginAndGoHome(PrefsHelper.readPref(accountActivity, "loginid"), PrefsHelper.readPref(accountActivity, "password"), false);
                    return;
                } else {
                    Toast.makeText(accountActivity, "Guest Loged in", Toast.LENGTH_LONG).show();
                    accountActivity.logout();
                    return;
                }
            } else if (message == null) {
                return;
            }
            accountActivity.showMessageDialog(title, message, null);
        }
    }
}
