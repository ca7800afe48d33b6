/*
 * A base activity for account screens that talks to the store's REST endpoints through Volley and
 * keeps the signed-in session in preferences and on the AppController singleton. loginAndGoHome
 * and loginAndRefresh post credentials and write the returned tokens before anything else reads
 * them, because loadCart and loadLoyaltyPoints read WCToken and WCTrustedToken from preferences
 * when their headers are built. Failed requests go through parseErrorResponse, which reads the
 * first entry of the server's error array. showErrorDialog then either logs in again, logs out, or
 * shows a dialog whose buttons run CloseListener and TryAgainListener with an action string.
 * Fragments are swapped in R.id.container, tagged by their class's toString so that showFragment
 * can tell when the same screen is already on top.
 */
package app.login;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.area.AreaHelper;
import app.checkout.BaseFragment;
import app.model.Address;
import app.ui.DisplayHelper;
import app.ui.ErrorDetails;
import app.ui.PrefsHelper;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.SplashActivity;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity  extends AppCompatActivity {



    /**
     * Created lazily by showMessageDialog and then reconfigured on each call, so the activity
     * holds at most one message dialog.
     */
    public AlertDialog messageDialog;
    /**
     * Holds the last error dialog; showErrorDialog builds a new one only when this is null or no
     * longer showing, so repeated errors do not stack dialogs.
     */
    public AlertDialog errorDialog;


    /**
     * On success this stores the tokens and credentials, marks the user logged in, refreshes the
     * cart count, clears the back stack and shows a toast. notifyFragment only decides which error
     * hook runs when a success response cannot be read. A failed request always ends in logout,
     * sometimes after a session-expired dialog.
     */
    public void loginAndGoHome(String login, String password, boolean notifyFragment) {
        String URL = "https://shop.example/wcs/resources/store/10001/loginidentity";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("logonId", login);
            jsonBody.put("logonPassword", password);
            jsonBody.put("mergeCart", "false");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL,
                jsonBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // getString throws when a field is missing and jumps to the catch, so a
                    // response without personalizationID keeps the two tokens already written but
                    // never sets ISLOGGEDIN.
                    PrefsHelper.writePref(AccountActivity.this, "WCToken", response.getString("WCToken"));
                    PrefsHelper.writePref(AccountActivity.this, "WCTrustedToken", response.getString("WCTrustedToken"));
                    PrefsHelper.writePref(AccountActivity.this, "personalizationID", response.getString("personalizationID"));
                    PrefsHelper.writePref(AccountActivity.this, "userId", response.getString("userId"));
                    // The stored login and password are what showErrorDialog reads back to log in
                    // again automatically.
                    PrefsHelper.writePref(AccountActivity.this, "loginid", login);
                    PrefsHelper.writePref(AccountActivity.this, "password", password);


                    // Stored as the string "true"; showErrorDialog reads it back with
                    // Boolean.parseBoolean.
                    PrefsHelper.writePref(AccountActivity.this, "ISLOGGEDIN", "true");
                    // Splash reaches this too (showErrorDialog); it loads no profile.
                    if (AccountActivity.this instanceof HomeActivity)
                    ((HomeActivity) AccountActivity.this).loadUserProfile();
                    // Runs after the new tokens are written, because loadCart's getHeaders reads
                    // them from preferences.
                    loadCart();
                    clearBackStack();

                    Toast.makeText(AccountActivity.this, "Login Success", Toast.LENGTH_LONG).show();

                } catch (Exception ex) {
                    ex.printStackTrace();

                    // The fragment route passes null to the BaseFragment in the container; the
                    // other route calls onLoginError, which does nothing in this class.
                    if (notifyFragment) {
                        onFragmentLoginError(null);
                    } else {
                        onLoginError(null);
                    }
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns null for a null error or an IOException message, which leaves errorCode
                // null and leads straight to logout.
                ErrorDetails serverError = parseErrorResponse(error);

                String errorCode = null;
                if (serverError != null) {
                    errorCode = serverError.code;
                }

                // Only a first server error with code "2030" shows the expired-session alert;
                // every other failure, including no connection, logs out at once.
                if (errorCode != null && errorCode.equals("2030")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
                    builder.setTitle("Alert!");
                    builder.setMessage("Your session has expired. Please login again.");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            logout();
                        }
                    });

                    // Not cancelable, so the OK button and its logout are the only way out.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    logout();
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() {
                // The login call sends both token headers empty rather than the stored values, so
                // a token left in preferences is never attached to the request that obtains new
                // ones.
                Map<String, String> params = new HashMap<String, String>();

                params.put("WCToken", "");
                params.put("WCTrustedToken", "");
                return params;
            }


            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // The raw response headers are handed to saveSessionCookie before the normal JSON
                // parsing; this override is the only place where the login response headers are
                // seen.
                AppController.getInstance().saveSessionCookie(response.headers);
                return super.parseNetworkResponse(response);
            }

        };

        jsonObjReq.setShouldCache(false);
        // The timeout is 5000 ms with one retry; Volley adds timeout times multiplier, so the
        // retry waits 5000 + 5000 × 1 = 10000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "STORE_APP");
    }

    /**
     * popBackStack with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, leaving the
     * fragment that was added without the back stack. The pop is queued rather than immediate, so
     * the count the loop reads does not shrink while it runs.
     */
    public void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            for (int i = 0; i < manager.getBackStackEntryCount(); ++i) {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
        }
    }

    /**
     * Expects R.id.container to already hold a fragment, since its tag is read. Every fragment
     * shown here is added to the back stack.
     */
    public void showFragment(Fragment fragmentToShow) {

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        FragmentTransaction fragmentTransaction = null;
        // Tags are class toString values such as "class app.x.ListFragment". When the new fragment
        // has the same class as the one on top, that entry is popped first, so showing the same
        // screen twice keeps the stack depth unchanged.
        if (!fragmentToShow.getClass().toString().equals(currentFragment.getTag())) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();

        } else {
            getSupportFragmentManager().popBackStackImmediate();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // This tag is the value the comparison above reads on the next call.
        fragmentTransaction.replace(R.id.container, fragmentToShow, fragmentToShow.getClass().toString());
        fragmentTransaction.commit();

    }

    /** Shows fragmentToShow as showFragment does; without addToBackStack it replaces the screen. */
    public void showFragment(Fragment fragmentToShow, boolean addToBackStack) {
        if (addToBackStack) {
            showFragment(fragmentToShow);
        } else {
            replaceFragment(fragmentToShow, false);
        }
    }

    /**
     * Called after loadCart has updated the cart line count; it does nothing here.
     */
    public void onCartLoaded() {

    }

    /**
     * Fetches the current user's cart with the stored tokens. A response without "orderItem"
     * leaves the count unchanged, and request errors are ignored.
     */
    public void loadCart() {
        String URL = "https://shop.example/wcs/resources/store/10001/cart/@self";
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URL,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (response.has("orderItem")) {
                    // The count is the number of entries; a cart with three order items sets
                    // cartLineCount to 3.
                    JSONArray arrLineItems = response.optJSONArray("orderItem");
                    ((AppController) getApplication()).cartLineCount = arrLineItems.length();

                    onCartLoaded();


                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Read at send time, so a login that finished just before this call supplies the
                // tokens used here.
                params.put("WCToken", PrefsHelper.readPref(AccountActivity.this, "WCToken"));
                params.put("WCTrustedToken", PrefsHelper.readPref(AccountActivity.this, "WCTrustedToken"));
                return params;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };

        req.setShouldCache(false);
        // A 50000 ms timeout with one retry; with multiplier 1 the retry waits 100000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));

        AppController.getInstance().addToRequestQueue(req, "STORE_APP");
    }

    /**
     * Returns null for a null error or a message containing "java.io.IOException". No connection
     * and timeouts get a resource message and no code. Otherwise the body is read as
     * {"errors":[{"errorMessage","errorCode","errorKey"}]}, and only the first entry is used.
     */
    public ErrorDetails parseErrorResponse(VolleyError error) {

        if (error == null) {
            return null;
        }

        if (error.getMessage() != null && error.getMessage().contains("java.io.IOException")) {
            return null;
        }
        ErrorDetails serverError = new ErrorDetails();

        String errorMsg = null;
        String errorCode = null;
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            errorMsg = getResources().getString(R.string.error_notconnected_tryagain);
            serverError.message = errorMsg;
            return serverError;
        } else {
            String errorString = "";
            final NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                if (networkResponse.data != null) {
                    // Decoded with the platform default charset.
                    errorString = new String(networkResponse.data);
                    JSONArray array = null;
                    try {
                        JSONObject jsonError = new JSONObject(errorString);
                        array = jsonError.getJSONArray("errors");
                        if (array != null) {
                            Log.v("STORE_APP", "Response Error - " + array.toString());
                        }
                        // getJSONObject(0) throws on an empty array instead of returning null, so
                        // an empty "errors" list ends in the catch with an empty message.
                        if (array.getJSONObject(0) != null) {
                            errorMsg = array.getJSONObject(0).getString("errorMessage");
                            // Field order matters on failure: if errorKey is missing, errorMsg and
                            // errorCode are already set, the catch blanks errorMsg, and errorCode
                            // is kept. If errorCode itself is missing, both come out empty or
                            // null.
                            errorCode = array.getJSONObject(0).getString("errorCode");
                            String errorKey = array.getJSONObject(0).getString("errorKey");
                            // these checks leave the error code unchanged
                            if (errorCode != null) {
                                errorCode.equals("CMN1039E");
                            }
                            if (errorCode != null && errorCode.equals("1011")) {
                                errorKey.equals("CWXBB1011E");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An empty string, not null, so the status-code fallback below is skipped
                        // whenever a body was present but unreadable.
                        errorMsg = "";
                    }
                }
            }

            // errorMsg is still null only when there was no body. Then statuses 400, 401, 403 and
            // 500 get the generic server message; any other status, such as 404, leaves the
            // message null.
            if (errorMsg == null && networkResponse != null) {
                if (networkResponse.statusCode == 400 || networkResponse.statusCode == 401 || networkResponse.statusCode == 403 || networkResponse.statusCode == 500) {
                    errorMsg = getResources().getString(R.string.error_server_exception500);
                }
            }
            serverError.message = errorMsg;
            serverError.code = errorCode;
            return serverError;
        }

    }

    /**
     * Posts the id of AppController.user, or an empty string when there is no user. A "points"
     * reply is stored as a string on the user, and an "Error" reply sets loyaltyError. Request
     * failures change nothing.
     */
    public void loadLoyaltyPoints() {
        String URL = "https://shop.example/wcs/resources/store/10001/loyaltyPoints/getLoyaltyPointsForUser";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId", ((AppController) AccountActivity.this.getApplication()).user != null ? ((AppController) AccountActivity.this.getApplication()).user.userId : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL,
                jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    if (response.has("UserLoyaltyPointsAvailable")) {
                        JSONObject userLoyaltyInfo = response.optJSONObject("UserLoyaltyPointsAvailable");
                        if (userLoyaltyInfo.has("points")) {
                            String points = userLoyaltyInfo.optString("points");
                            // The user is checked again when the response arrives, because logout
                            // may have set it to null while the request was in flight.
                            if (((AppController) getApplication()).user != null) {
                                ((AppController) getApplication()).user.loyaltyPoints = points;
                            }
                        } else if (userLoyaltyInfo.has("Error")) {
                            if (((AppController) getApplication()).user != null) {
                                ((AppController) getApplication()).user.loyaltyError = true;
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.toString();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("WCToken", PrefsHelper.readPref(AccountActivity.this, "WCToken"));
                params.put("WCTrustedToken", PrefsHelper.readPref(AccountActivity.this, "WCTrustedToken"));
                return params;
            }


        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "STORE_APP");
    }

    /**
     * optString already returns "" for a missing key, so "NA" comes only from an exception, for
     * example when obj is null.
     */
    public String getJsonString(JSONObject obj, String fieldName) {
        try {
            return obj.optString(fieldName);
        } catch (Exception ex) {
            return "NA";
        }
    }

    /**
     * Unlike showFragment, this never pops the top entry and adds to the back stack only when
     * asked; it uses the same class-name tag.
     */
    public void replaceFragment(Fragment mFragment, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.container, mFragment, mFragment.getClass().toString());

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    public void onLoginError(VolleyError error) {

    }

    /**
     * Every fragment in the container is cast to BaseFragment. error is null when the caller
     * failed while reading a successful response.
     */
    public void onFragmentLoginError(VolleyError error) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment != null) {
            ((BaseFragment) currentFragment).onLoadError(error);
        }
    }

    public void onLoginSuccess() {

    }

    public void showHeading(int titleResId) {
    }

    public void onMessage(String msg) {
    }

    /**
     * Sends the same login request as loginAndGoHome but loads no cart and leaves the back stack
     * alone. Request failures go to the error hooks instead of logging out.
     */
    public void loginAndRefresh(String login, String password, boolean refreshFragment) {
        String URL = "https://shop.example/wcs/resources/store/10001/loginidentity";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("logonId", login);
            jsonBody.put("logonPassword", password);
            jsonBody.put("mergeCart", "false");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL,
                jsonBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    PrefsHelper.writePref(AccountActivity.this, "WCToken", response.getString("WCToken"));
                    PrefsHelper.writePref(AccountActivity.this, "WCTrustedToken", response.getString("WCTrustedToken"));
                    PrefsHelper.writePref(AccountActivity.this, "personalizationID", response.getString("personalizationID"));
                    PrefsHelper.writePref(AccountActivity.this, "userId", response.getString("userId"));
                    PrefsHelper.writePref(AccountActivity.this, "loginid", login);
                    PrefsHelper.writePref(AccountActivity.this, "password", password);
                    PrefsHelper.writePref(AccountActivity.this, "ISLOGGEDIN", "true");


                    // After a successful login, only the fragment route reloads the on-screen
                    // data; the other route calls onLoginSuccess.
                    if (refreshFragment) {
                        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                        if (currentFragment != null) {
                            ((BaseFragment) currentFragment).onDataRefreshed();
                        }
                    } else {
                        onLoginSuccess();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (refreshFragment) {
                        onFragmentLoginError(null);
                    } else {
                        onLoginError(null);
                    }
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (refreshFragment) {
                    onFragmentLoginError(error);
                } else {
                    onLoginError(error);
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("WCToken", "");
                params.put("WCTrustedToken", "");
                return params;
            }


            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                AppController.getInstance().saveSessionCookie(response.headers);
                return super.parseNetworkResponse(response);
            }

        };

        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "STORE_APP");
    }

    /**
     * Builds the account's own address from the top-level fields, marked mainAddress, and keeps it
     * only when addressType is not blank. It then adds each entry of "contact" whose type is
     * "ShippingAndBilling". It also updates DisplayHelper's email and mobile phone. Any exception
     * ends the parse and returns the addresses gathered so far.
     */
    public List<Address> parseAddresses(Context ctx, JSONObject objData) {
        List<Address> addresses = new ArrayList<Address>();
        try {
            Address addrMain = new Address();
            // The value is compared as a string ignoring case, so both "true" and "TRUE" mark the
            // address primary.
            if (objData.has("primary") && objData.getString("primary").equalsIgnoreCase("true")) {
                addrMain.primary = true;
            }
            addrMain.mainAddress = true;
            addrMain.addressType = objData.optString("addressType");
            addrMain.id = objData.optString("addressId");
            // Holds the text form of the addressLine array; the parsed array goes into
            // addressLines below.
            addrMain.addressLine = getJsonString(objData, "addressLine");
            if (objData.has("addressLine")) {
                addrMain.addressLines = objData.getJSONArray("addressLine");
                // AreaHelper reads the separate address parts out of the same addressLine array.
                addrMain.avenue = AreaHelper.extractCode(objData.getJSONArray("addressLine"));
                addrMain.block = AreaHelper.extractPrefix(objData.getJSONArray("addressLine"));
                addrMain.building = AreaHelper.extractLine1(objData.getJSONArray("addressLine"));
                addrMain.flat = AreaHelper.extractCity(objData.getJSONArray("addressLine"));
                addrMain.floor = AreaHelper.extractLine2(objData.getJSONArray("addressLine"));
            }
            addrMain.country = getJsonString(objData, "country");
            addrMain.email = getJsonString(objData, "email1");
            DisplayHelper.getInstance(AccountActivity.this).userEmail = getJsonString(objData, "email1");
            addrMain.firstName = getJsonString(objData, "firstName");
            addrMain.lastName = getJsonString(objData, "lastName");
            addrMain.nickName = getJsonString(objData, "nickName");
            addrMain.phone = getJsonString(objData, "phone1");
            DisplayHelper.getInstance(AccountActivity.this).mobilePhone = getJsonString(objData, "mobilePhone1");
            addrMain.mobile = getJsonString(objData, "mobilePhone1");
            addrMain.mobilePhoneCountry = getJsonString(objData, "mobilePhone1Country");


            // Top-level attributes use the keys contactInfoAttrKey and contactInfoAttrValue. Each
            // of the three fields defaults to "" when it is absent or an entry cannot be read.
            if (objData.has("attributes")) {
                JSONArray attributes = objData.getJSONArray("attributes");
                try {
                    String addressField1 = "";
                    for (int k = 0; k < attributes.length(); k++) {
                        JSONObject attribute = attributes.getJSONObject(k);
                        if (attribute.has("contactInfoAttrKey") && attribute.has("contactInfoAttrValue")) {
                            String propName = attribute.getString("contactInfoAttrKey");
                            if (propName.equals("addressField1")) {
                                addressField1 = attribute.getString("contactInfoAttrValue");
                                // addressField1 stops at the first match. The loops for fields 2
                                // and 3 keep scanning, so the last match wins: entries "A" then
                                // "B" for addressField2 give "B".
                                break;
                            }
                        }
                    }
                    addrMain.addressField1 = addressField1;
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    addrMain.addressField1 = "";
                }


                try {
                    String addressField2 = "";
                    for (int k = 0; k < attributes.length(); k++) {
                        JSONObject attribute = attributes.getJSONObject(k);
                        if (attribute.has("contactInfoAttrKey") && attribute.has("contactInfoAttrValue")) {
                            String propName = attribute.getString("contactInfoAttrKey");
                            if (propName.equals("addressField2")) {
                                addressField2 = attribute.getString("contactInfoAttrValue");
                            }
                        }
                    }
                    addrMain.addressField2 = addressField2;
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    addrMain.addressField2 = "";
                }

                try {
                    String addressField3 = "";
                    for (int k = 0; k < attributes.length(); k++) {
                        JSONObject attribute = attributes.getJSONObject(k);
                        if (attribute.has("contactInfoAttrKey") && attribute.has("contactInfoAttrValue")) {
                            String propName = attribute.getString("contactInfoAttrKey");
                            if (propName.equals("addressField3")) {
                                addressField3 = attribute.getString("contactInfoAttrValue");
                            }
                        }
                    }
                    addrMain.addressField3 = addressField3;
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    addrMain.addressField3 = "";
                }
            }

            addrMain.state = objData.optString("state");
            addrMain.area = AreaHelper.getStateName(ctx, objData.optString("state"));
            // optString gives "" for a missing addressType, so the main address is dropped but
            // contacts are still parsed.
            if (!addrMain.addressType.trim().equals("")) {
                addresses.add(addrMain);
            }


            if (objData.has("contact")) {
                JSONArray contactArray = objData.optJSONArray("contact");

                // An empty contact list returns the main-address result at once.
                if (contactArray.length() < 1) {
                    return addresses;
                }

                for (int i = 0; i < contactArray.length(); i++) {
                    // A contact entry that is not an object gives null here, and the next access
                    // throws into the outer catch, so later contacts are not read.
                    JSONObject objContact = contactArray.optJSONObject(i);
                    Address contactInformation = new Address();

                    if (objContact.has("primary") && objContact.getString("primary").equalsIgnoreCase("true")) {
                        contactInformation.primary = true;
                    }
                    contactInformation.id = objContact.optString("addressId");
                    objContact.optJSONArray("addressLine");
                    contactInformation.addressLine = objContact.optString("addressLine");
                    contactInformation.addressType = objContact.optString("addressType");
                    contactInformation.country = objContact.optString("country");
                    contactInformation.email = objContact.optString("email1");
                    contactInformation.addressLines = objContact.optJSONArray("addressLine");
                    contactInformation.firstName = getJsonString(objContact, "firstName");
                    contactInformation.lastName = objContact.optString("lastName");
                    contactInformation.nickName = objContact.optString("nickName");
                    contactInformation.phone = objContact.optString("phone1");
                    contactInformation.mobilePhoneCountry = getJsonString(objContact, "mobilePhone1Country");
                    contactInformation.mobile = objContact.optString("mobilePhone1");
                    contactInformation.state = objContact.optString("state");
                    contactInformation.area = AreaHelper.getStateName(ctx, objContact.optString("state"));
                    // getJSONArray throws when a contact has no addressLine array, which also ends
                    // the parse at the outer catch.
                    contactInformation.avenue = AreaHelper.extractCode(objContact.getJSONArray("addressLine"));
                    contactInformation.block = AreaHelper.extractPrefix(objContact.getJSONArray("addressLine"));
                    contactInformation.building = AreaHelper.extractLine1(objContact.getJSONArray("addressLine"));
                    contactInformation.flat = AreaHelper.extractCity(objContact.getJSONArray("addressLine"));
                    contactInformation.floor = AreaHelper.extractLine2(objContact.getJSONArray("addressLine"));

                    if (objContact.has("attributes")) {
                        JSONArray contactAttributes = objContact.getJSONArray("attributes");
                        try {
                            String addressField1 = "";
                            for (int k = 0; k < contactAttributes.length(); k++) {
                                JSONObject attribute = contactAttributes.getJSONObject(k);
                                // Contact attributes use the plain keys "key" and "value", not the
                                // top-level names, and only addressField1 is read from them.
                                if (attribute.has("value") && attribute.has("key")) {
                                    String propName = attribute.getString("key");
                                    if (propName.equals("addressField1")) {
                                        addressField1 = attribute.getString("value");
                                        break;
                                    }
                                }
                            }
                            contactInformation.addressField1 = addressField1;
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                            contactInformation.addressField1 = "";
                        }
                    }
                    // This type filter applies only to contacts; the main address was kept on a
                    // non-blank type alone.
                    boolean shippingAndBilling = contactInformation.addressType != null && contactInformation.addressType.equals("ShippingAndBilling");
                    if (shippingAndBilling) {
                        addresses.add(contactInformation);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return addresses;
    }

    /**
     * Keeps only the login id, resets the cart count, addresses and user on AppController, then
     * opens SplashActivity and finishes this activity.
     */
    public void logout() {
        String loginid = PrefsHelper.readPref(AccountActivity.this, "loginid");

        // Every key in this preference file is removed in one apply, including the tokens and the
        // ISLOGGEDIN flag.
        SharedPreferences shared = getSharedPreferences("ELLATO_AL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.clear();
        editor.apply();

        // Written after the clear; if it were written before, the clear would remove it.
        PrefsHelper.writePref(AccountActivity.this, "loginid", loginid);

        ((AppController) AccountActivity.this.getApplication()).cartLineCount = 0;
        ((AppController) AccountActivity.this.getApplication()).setAddresses(null);
        ((AppController) AccountActivity.this.getApplication()).user = null;

        Intent intent = null;
        intent = new Intent(AccountActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns at once if the activity is finishing. A null parse result shows a plain message
     * dialog. Server codes "CMN1039E" and "1011" trigger a new login or a logout. All other server
     * errors get a dialog with Close and Try again buttons that carry closeAction and
     * tryAgainAction.
     */
    public void showErrorDialog(VolleyError error, String errorMsg, String tryAgainAction, String closeAction) {
        if (isFinishing()) {
            return;
        }
        String message = "";
        String errorTitle = getResources().getString(R.string.network_error);
        ErrorDetails serverError = parseErrorResponse(error);
        // Reached for a null error or an IOException message. The caller's message is used when
        // given, otherwise the generic server message.
        if (serverError == null) {
            if (errorMsg != null) {
                message = errorMsg;
                showMessageDialog(errorTitle, message, tryAgainAction);
                return;
            } else {
                message = getResources().getString(R.string.error_server_exception500);
                showMessageDialog(errorTitle, message, tryAgainAction);
                return;
            }

        } else {
            message = serverError.message;
            // A blank server message falls back first to the caller's errorMsg and then to the
            // generic resource text.
            if (message == null || message.trim().equals("")) {
                if (errorMsg == null) {
                    message = getResources().getString(R.string.error_server_exception500);
                } else {
                    message = errorMsg;
                }
            }
            if (serverError.code != null && (serverError.code.equals("CMN1039E") || serverError.code.equals("1011"))) {
                // parseBoolean returns false for null or any value other than "true", ignoring
                // case, so a missing flag is treated as a guest.
                boolean loggedIn = Boolean.parseBoolean(PrefsHelper.readPref(AccountActivity.this, "ISLOGGEDIN"));
                if (loggedIn) {
                    Toast.makeText(AccountActivity.this, "User Loged in", Toast.LENGTH_LONG).show();
                    // notifyFragment is false, and a failure of this login itself ends in logout.
                    loginAndGoHome(PrefsHelper.readPref(AccountActivity.this, "loginid"), PrefsHelper.readPref(AccountActivity.this, "password"), false);
                } else {
                    Toast.makeText(AccountActivity.this, "Guest Loged in", Toast.LENGTH_LONG).show();
                    logout();
                }
                return;
            }
            // error is non-null here, since a null error would have made serverError null above.
            Log.d("STORE_APP", "Error:" + error.toString());
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this, R.style.dialog);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.close), new CloseListener(AccountActivity.this, closeAction))
                        .setNegativeButton(getResources().getString(R.string.try_again), new TryAgainListener(AccountActivity.this, tryAgainAction));

                // A second error arriving while the first dialog is visible is dropped, even
                // though the builder was set up.
                if (errorDialog == null || !errorDialog.isShowing()) {
                    errorDialog = builder.create();
                    errorDialog.show();
                }
            }
        }
    }

    /**
     * Each call replaces the single dialog's message and OK listener, so the most recent action is
     * the one applied. The value "finishactivity" closes the activity after OK.
     */
    public final void showMessageDialog(String errorTitle, String message, String action) {
        if (messageDialog == null) {
            messageDialog = new AlertDialog.Builder(AccountActivity.this, R.style.dialog).create();
        }
        messageDialog.setCancelable(false);
        messageDialog.setMessage(message);
        messageDialog.setIcon(R.mipmap.ic_launcher);
        messageDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                messageDialog.cancel();
                if (action != null && action.equals("finishactivity")) {
                    finish();
                }
            }
        });
        messageDialog.show();
    }

    /** A short message to the user (BaseFragment.showToast). */
    public void displayMessage(String msg) {
        showToast(msg);
    }

    /**
     * Null or blank messages show nothing.
     */
    public void showToast(String msg) {
        if (msg != null && !msg.trim().equals("")) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressDialog mProgressDialog = new ProgressDialog(this);
    }
}
