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
    public BackHandlerInterface backHandler;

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
        return (AppController) getActivity().getApplication();
    }

    public void hideKeyboard() {
        View currentFocus;
        if (isAdded() && getActivity() != null && (currentFocus = getActivity().getCurrentFocus()) != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public abstract boolean isAuthenticationRequired();

    public void loadPersonData() {
        LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, "https://shop.example/wcs/resources/store/10001/person/@self", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (BaseFragment.this.isAdded()) {
                    List<Address> parseAddresses = ((AccountActivity) BaseFragment.this.getActivity()).parseAddresses(BaseFragment.this.getActivity(), response);
                    BaseFragment.this.getAppController().setAddresses(parseAddresses);
                    BaseFragment.this.onCartUpdated();
                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("WCToken", PrefsHelper.readPref(BaseFragment.this.getActivity(), "WCToken"));
                hashMap.put("WCTrustedToken", PrefsHelper.readPref(BaseFragment.this.getActivity(), "WCTrustedToken"));
                return hashMap;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
    }

    public void onCalculateError(VolleyError error) {
    }

    public void onCalculateSuccess(JSONObject jSONObject) {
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
        View historyView = ((HomeActivity) getActivity()).historyView;
        if (historyView != null) {
            historyView.setVisibility(View.GONE);
        }
        View overflowButton = ((HomeActivity) getActivity()).overflowButton;
        if (overflowButton != null) {
            overflowButton.setVisibility(View.VISIBLE);
        }
        hideKeyboard();
        if (getActivity() instanceof BackHandlerInterface) {
            this.backHandler = (BackHandlerInterface) getActivity();
            return;
        }
        throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((HomeActivity) getActivity()).historyView.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).overflowButton.setVisibility(View.VISIBLE);
    }

    public void openAddressForm() {
        if (isAdded()) {
            ((AccountActivity) getActivity()).replaceFragment(new AddressFormFragment(), true);
        }
    }

    public void openOrderDetails(String str) {
        Fragment orderDetailFragment = new OrderDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ORDER_ID", str);
        orderDetailFragment.setArguments(bundle);
        ((AccountActivity) getActivity()).replaceFragment(orderDetailFragment, true);
    }

    public void openAddressList(String str, boolean z) {
        Fragment addressListFragment = new AddressListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("headertitle", str);
        bundle.putBoolean("ischeckoutworkflow", z);
        addressListFragment.setArguments(bundle);
        ((AccountActivity) getActivity()).replaceFragment(addressListFragment, true);
    }

    public void openProductDetails(String str, String str2) {
        if (isAdded()) {
            ((AccountActivity) getActivity()).replaceFragment(new ProductDetailFragment(str, str2), true);
        }
    }

    public String parseFirstElement(String str) {
        String[] split = str.split(",");
        return split.length > 0 ? split[0].replace("\"", "").replace("[", "").replace("\\/", "") : "";
    }

    public void refreshOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public void selectNavigationItem(int i) {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).onItemCount(i);
        }
    }

    public void setSubtitle(String str) {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).onMessage(str);
        }
    }

    public void showToast(int i) {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).displayMessage(getActivity().getString(i));
        }
    }

    public void showToast(String str) {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).displayMessage(str);
        }
    }

    public AlertDialog createConfirmDialog(int i, int i2, int i3, int i4, DialogInterface.OnClickListener onClickListener) {
        if (!isAdded()) {
            return null;
        }
        AccountActivity accountActivity = (AccountActivity) getActivity();
        Objects.requireNonNull(accountActivity);
        AlertDialog.Builder builder = new AlertDialog.Builder(accountActivity, R.style.dialog);
        builder.setMessage(accountActivity.getString(i2)).setCancelable(false).setPositiveButton(i3, onClickListener).setNegativeButton(i4, onClickListener);
        return builder.create();
    }

    public void clearBackStack() {
        if (isAdded() && getActivity() != null) {
            ((AccountActivity) getActivity()).clearBackStack();
        }
    }

    public void showMessage(String str, String str2) {
        if (!isAdded()) {
            return;
        }
        if (getActivity() != null) {
            ((AccountActivity) getActivity()).showMessageDialog(str, str2, null);
        }
    }

    public void showMessage(String str) { showMessage(null, str); }

    public Date parseDate(String str, String str2) {
        if (str == null || str.trim().equals("")) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str2);
        try {
            return simpleDateFormat.parse(str);
        } catch (ParseException | AssertionError e) {
            return null;
        }
    }

    public String formatDate(Date date, String str) {
        if (date == null) {
            return "-";
        }
        return new SimpleDateFormat(str).format(date);
    }

    public HashMap<String, String> parseAttributes(JSONObject jSONObject) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            JSONArray optJSONArray = jSONObject.optJSONArray("attributes");
            if (optJSONArray == null) {
                optJSONArray = jSONObject.optJSONArray("Attributes");
            }
            if (optJSONArray == null) {
                return hashMap;
            }
            for (int i = 0; i < optJSONArray.length(); i++) {
                String identifier = null;
                String value = null;
                try {
                    JSONObject attribute = optJSONArray.getJSONObject(i);
                    if (!attribute.optString("displayable").equalsIgnoreCase("true")) {
                        continue;
                    }
                    identifier = attribute.optString("identifier");
                    try {
                        // The name is kept when no value can be read
                        value = attribute.optString("name");
                        value = attribute.has("values") ? attribute.getJSONArray("values").getJSONObject(0).optString("value") : attribute.getJSONArray("Values").getJSONObject(0).optString("values");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                hashMap.put(identifier, value);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return hashMap;
    }

    public void calculateCart(String str) {
        String url = StringUtils.concatThree("https://shop.example/wcs/resources/store/10001/cart/", str, "/calculate");
        JSONObject jSONObject = new JSONObject();
        try {
            JSONArray jSONArray = new JSONArray();
            jSONArray.put("-1");
            jSONArray.put("-2");
            jSONArray.put("-3");
            jSONArray.put("-4");
            jSONArray.put("-5");
            jSONArray.put("-6");
            jSONArray.put("-7");
            jSONObject.put("calculationUsageId", jSONArray);
            jSONObject.put("calculateOrder", "1");
            jSONObject.put("doPrice", "Y");
            jSONObject.put("updatePrices", "1");
            jSONObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, jSONObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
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
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("WCToken", PrefsHelper.readPref(BaseFragment.this.getActivity(), "WCToken"));
                hashMap.put("WCTrustedToken", PrefsHelper.readPref(BaseFragment.this.getActivity(), "WCTrustedToken"));
                return hashMap;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
                return super.parseNetworkResponse(networkResponse);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
    }

    public void showNetworkError(VolleyError error, String str, String str2) {
        if (!isAdded()) {
            return;
        }
        if (getActivity() != null) {
            AccountActivity accountActivity = (AccountActivity) getActivity();
            String string = accountActivity.getResources().getString(R.string.network_error);
            ErrorDetails errorDetails = accountActivity.parseErrorResponse(error);
            if (errorDetails != null) {
                String message = errorDetails.message;
                if (message == null || message.trim().equals("")) {
                    if (str == null) {
                        return;
                    }
                } else {
                    str = message;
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
            } else if (str == null) {
                return;
            }
            accountActivity.showMessageDialog(string, str, null);
        }
    }
}
