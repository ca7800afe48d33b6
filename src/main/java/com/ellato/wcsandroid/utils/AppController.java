/*
 * Acts as the process-wide Application and holds state shared across screens through the static
 * instance set in onCreate. At startup it sets Remote Config defaults and starts a fetch, loads
 * the default preferences and installs a Picasso singleton. That Picasso instance and the Volley
 * queue both pass URLs through rewriteUrl, so one preference can send all traffic for the fixed
 * shop hosts to another server. It also keeps the address list with its lookups, several per-key
 * JSON caches, the cart line count and the signed-in user's profile parsed from JSON. Image
 * helpers load pictures with Picasso, and one of them retries once on error.
 */
package com.ellato.wcsandroid.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDelegate;

import listeners.ImageLoadListener;
import listeners.RemoteConfigListener;

import com.ellato.wcsandroid.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import com.google.gson.Gson;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Address;
import app.model.CatalogGroup;
import app.model.CategoryKey;
import app.model.SearchSuggestion;
import app.model.UserProfile;

public class AppController extends Application {

    private static final String TAG = "AppController";

    /** Default-preferences key: when it holds a base address (e.g. "http://127.0.0.1:8080"), every
     *  request and image load for the shop's fixed hosts goes there instead. Unset, nothing changes. */
    public static final String SERVER_OVERRIDE = "server_override";
    /**
     * Static, so the Picasso singleton is installed only once per process. Picasso throws if a
     * singleton is set a second time.
     */
    private static boolean imageRoutingSet;

    public RequestQueue requestQueue;
    /**
     * Null until onCreate runs. getInstance returns this field.
     */
    public static AppController instance;

    public List<Address> addresses = new ArrayList<>();
    public HashMap<CategoryKey, List<CatalogGroup>> subcategoriesByCategory;

    /**
     * Written by setAddresses. The address lookups below do not read it.
     */
    public String selectedAddressId;

    private HashMap<String, Object> searchCache = new HashMap<>();
    public HashMap<String, JSONObject> productCache = new HashMap<>();
    public HashMap<String, JSONObject> promotionCache = new HashMap<>();
    public HashMap<String, JSONObject> shareUrlCache = new HashMap<>();
    public HashMap<String, JSONObject> loyaltyPointsCache = new HashMap<>();

    public boolean ready = true;
    public boolean paused = false;

    // Rate-us prompt: enabled by Remote Config (RemoteConfigListener), shown at most once a run.
    public boolean rateUsEnabled;
    public boolean rateUsShown;

    /**
     * isCartEmpty treats this count and any negative value as an empty cart.
     */
    public int cartLineCount;

    /**
     * Null means logged out. setUserProfile sets it.
     */
    public UserProfile user;

    public SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();

        // Allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Set before the Picasso transformer is installed, because the transformer reaches
        // rewriteUrl through getInstance.
        instance = this;

        /* Remote Config Initialization */
        if(FirebaseApp.getApps(this).size() > 0)
        {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            HashMap<String,Object> initMap = new HashMap<>();
            initMap.put("android_force_update_required",false);
            initMap.put("android_force_update_current_version","6.0");
            initMap.put("android_force_update_store_url","https://play.google.com/store/apps/details?id=com.example.storeapp&hl=en_IN");

            // These defaults are the values read until fetched values take their place.
            remoteConfig.setDefaultsAsync(initMap);

            // Fetch remote values and hand the result to the listener
            remoteConfig.fetch(60L).addOnCompleteListener(new RemoteConfigListener(this, remoteConfig));
        }

        // Must be assigned before any URL is rewritten, because rewriteUrl reads it on every call.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (!imageRoutingSet) {
            imageRoutingSet = true;
            // Requests with no URI, such as resource ids, pass through unchanged. All others get
            // their URI replaced by the rewritten URL.
            Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(request -> request.uri == null ? request
                    : request.buildUpon().setUri(android.net.Uri.parse(getInstance().rewriteUrl(request.uri.toString()))).build()).build());
        }
    }

    /** The url, with a fixed shop host replaced by the SERVER_OVERRIDE address when that is set. */
    public String rewriteUrl(String url) {
        String server = prefs.getString(SERVER_OVERRIDE, "");
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^https?://(www\\.)?(shop|store)\\.example(?=[/?]|$)", server);
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Stores the Gson JSON form of data under dataLabel in the named private file. apply writes it
     * to disk in the background.
     */
    public static void saveToPreferences(Context context, String name, String dataLabel, Object data) {
        SharedPreferences sharedData = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sharedData.edit();
        Gson gson = new Gson();
        String json = gson.toJson(data);
        dataEditor.putString(dataLabel, json);
        dataEditor.apply();
    }

    /** True when the cart has no lines. */
    public boolean isCartEmpty() {
        return cartLineCount <= 0;
    }

    public boolean isLoggedIn()
    {
        return user!=null;
    }

    /**
     * Only the single "Set-Cookie" entry in the map is checked. commit writes the id synchronously
     * before the method returns.
     */
    public final void saveSessionCookie(Map<String, String> headers) {

        // A Set-Cookie header is saved only when it starts with JSESSIONID. The value between the
        // first "=" and the first ";" is kept: "JSESSIONID=ab12; Path=/" stores "ab12", and
        // "JSESSIONID=; Path=/" an empty id.
        if (headers.containsKey("Set-Cookie") && headers.get("Set-Cookie").startsWith("JSESSIONID")) {

            String cookie = headers.get("Set-Cookie");

            if (cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
                String[] splitSessionId = splitCookie[0].split("=", -1);
                cookie = splitSessionId[1];
                SharedPreferences.Editor prefEditor = prefs.edit();
                prefEditor.putString("JSESSIONID", cookie);
                prefEditor.commit();
            }
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built once and reused. HurlStack passes each URL through rewriteUrl,
            // which reads the preference at that moment, so a changed override applies without
            // rebuilding the queue.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(this::rewriteUrl));
        }

        // Clear the disk cache
        // Files are deleted and the cache fields are reset under the cache's lock, so threads that
        // also lock it never see it half cleared.
        requestQueue.getCache().clear();

        // Each call clears the cache, and that includes the call inside addToRequestQueue.
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        try {
            // The headers are fetched and then discarded. An AuthFailureError is printed, and the
            // request is still queued.
            Map<String, String> headers = req.getHeaders();
            if (headers != null) {
                headers.size();
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        getRequestQueue().add(req);
    }

    /**
     * Order: the first address marked primary, then the first in the list, then null. With several
     * primary addresses this returns the first, while setAddresses stores the id of the last.
     */
    public Address getDefaultAddress() {
        for (Address address : this.addresses) {
            if (address.primary) {
                return address;
            }
        }

        if(addresses.size() > 0)
        {
            return addresses.get(0);
        }

        return null;
    }

    /**
     * Uses the same fallback order as getDefaultAddress, but checks primary, the flag the parser sets.
     */
    public Address getSelectedAddress() {
        for (Address address : this.addresses) {
            if (address.primary) {
                return address;
            }
        }

        if(addresses.size() > 0)
        {
            return addresses.get(0);
        }

        return null;
    }

    /**
     * Valid indexes run from 0 to size minus 1. With 3 addresses, both -1 and 3 return null.
     * Indexes count the shipping-and-billing addresses, the rows of the address book.
     */
    public final Address getAddressAt(int index)
    {
        if(index < 0)
        {
            return null;
        }

        // Each check builds a fresh filtered list, so the index counts only ShippingAndBilling
        // entries, not the whole address list.
        if(index + 1 > getShippingAndBillingAddresses().size())
        {
            return null;
        }

        return getShippingAndBillingAddresses().get(index);
    }

    public void setAddresses(List<Address> addresses) {
        // Clearing first means null or empty input leaves the list empty; selectedAddressId is then left
        // as it was.
        this.addresses.clear();

        if (addresses == null || addresses.size() == 0)
            return;

        // The caller's list object is kept, not copied. If several addresses are selected, the
        // last one sets selectedAddressId.
        this.addresses = addresses;

        for (Address address : addresses) {
            if (address.primary) {
                selectedAddressId = address.id;
            }
        }
    }


    /**
     * Keeps list order and matches "ShippingAndBilling" exactly, case included. Entries with a
     * null type are skipped. A new list is returned on each call.
     */
    public List<Address> getShippingAndBillingAddresses() {

        List<Address> list = new ArrayList<>();

        for (Address address : this.addresses) {

            boolean isPresent = false;

            if (address.addressType != null && address.addressType.equals("ShippingAndBilling")) {
                isPresent = true;
            }

            if (isPresent) {
                list.add(address);
            }
        }

        return list;
    }

    public final boolean containsIgnoreCase(String str, String searchStr)     {

        // Both strings are lower-cased with the default locale. A null argument throws
        // NullPointerException.
        if (str.toLowerCase().contains(searchStr.toLowerCase()))
            return true;

        return false;
    }

    public void loadImage(Context context, String url, ImageView imageview, ProgressBar progressBar) {

        // url must not be null, because isEmpty is called on it before any other check.
        if (url.isEmpty() || imageview == null) {
            return;
        }
        // Spaces become "%20" and "+" becomes "%2B", and then any other whitespace is removed. "a
        // b+c.jpg" turns into "a%20b%2Bc.jpg".
        String encodedUrl = url.replace(" ", "%20").replace("+", "%2B").replaceAll("\\s+", "");
        RequestCreator requestCreator = Picasso.with(context).load(encodedUrl);
        requestCreator.error(R.drawable.icon_noimage);
        // NO_CACHE skips both reading from and writing to Picasso's memory cache for this load.
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
        requestCreator.into(imageview, new ImageLoadListener(this,null,encodedUrl,context,R.drawable.icon_noimage,imageview));
    }

    public void loadImageDefault(Context context, String url, ImageView imageView, ProgressBar progressBar) {
        loadImageWithPlaceholder(context,url,imageView,progressBar,R.drawable.icon_noimage);
    }

    public void loadImageWithPlaceholder(Context context, String url, final ImageView imageView, final ProgressBar progressBar, final int placeholder) {
        // Unlike loadImage, this accepts a null url and returns. Nothing is done without an
        // ImageView, and the progress bar is then left as it was.
        if (url == null || url.isEmpty()) {
            return;
        }
        if(imageView != null)
        {
            if(progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

            String encodedUrl = url.replace(" ", "%20").replace("+", "%2B").replaceAll("\\s+", "");
            RequestCreator requestCreator = Picasso.with(context).load(encodedUrl);
            requestCreator.error(placeholder);
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if(progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    Log.d("STORE_APP", "Error Loading Image......" + encodedUrl);
                    if(progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Retry once with a cache-busting query parameter
                    String retryUrl = encodedUrl + "?" + System.currentTimeMillis();
                    RequestCreator requestCreator = Picasso.with(context).load(retryUrl);
                    requestCreator.error(placeholder);
                    requestCreator.into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Log.d("STORE_APP", "Error Loading Image(2)......" + retryUrl);
                        }
                    });
                }
            });
        }
    }

    public void setUserProfile(JSONObject profileJson)
    {
        // A new profile is built and replaces user only at the end. optString returns "" for a
        // missing key.
        UserProfile profile = new UserProfile();
        profile.firstName = profileJson.optString("firstName");
        profile.lastName = profileJson.optString("lastName");
        profile.userId = profileJson.optString("userId");
        profile.gender = profileJson.optString("gender");
        profile.preferredLanguage = profileJson.optString("preferredLanguage");
        profile.logonId = profileJson.optString("logonId");

        String strDate = profileJson.optString("dateOfBirth");
        Date dob = null;
        // A blank or missing date leaves dateOfBirth null.
        if(strDate != null && !strDate.trim().equals(""))
        {
            // 'Z' is read as a literal, so the date keeps the day as written whatever the device's
            // time zone: the profile shows only that day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            try
            {
                dob = formatter.parse(strDate);
            }
            catch (ParseException | AssertionError e) {
                // unparseable date leaves dob unset
            }
        }

        profile.dateOfBirth = dob;
        // optString also turns a JSON boolean true into "true", so both the string and the boolean
        // forms set the flag. The flags here are only ever set to true.
        if(profileJson.has("receiveSMSNotification")) {
            String sms = profileJson.optString("receiveSMSNotification");
            if(sms != null && sms.equalsIgnoreCase("true"))
                profile.receiveSmsNotification = true;
        }

        if(profileJson.has("receiveSMSPreference")) {
            try {
                JSONArray smsArray = profileJson.optJSONArray("receiveSMSPreference");
                // Only the first array element is read. An empty array, or a first element that is
                // not an object, throws JSONException, which is printed, and the flag stays unset.
                if(smsArray != null && smsArray.getJSONObject(0) != null) {
                    String sms = smsArray.getJSONObject(0).optString("value");
                    if(sms != null && sms.equalsIgnoreCase("true"))
                        profile.receiveSmsPreference = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(profileJson.has("receiveEmailPreference")) {
            try {
                JSONArray emailArray = profileJson.optJSONArray("receiveEmailPreference");
                if(emailArray != null && emailArray.getJSONObject(0) != null) {
                    String emailpref = emailArray.getJSONObject(0).optString("value");
                    if(emailpref != null && emailpref.equalsIgnoreCase("true"))
                        profile.receiveEmailPreference = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(profileJson.has("attributes")) {
            try {
                JSONArray attrArray = profileJson.optJSONArray("attributes");
                // civilId is set only when the first attribute's key is "addressField2", ignoring
                // case. Later attributes are not looked at.
                if(attrArray != null && attrArray.getJSONObject(0) != null) {
                    String key = attrArray.getJSONObject(0).optString("contactInfoAttrKey");
                    if(key != null && key.equalsIgnoreCase("addressField2"))
                        profile.civilId = attrArray.getJSONObject(0).optString("contactInfoAttrValue");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // isLoggedIn becomes true only here, after all parsing is done.
        this.user = profile;
    }

    public final SearchSuggestion buildCategorySuggestion(CategoryKey category, CatalogGroup subCategory, String resourceId) {

        String name;
        String uniqueId;

        // category must not be null in either branch, because its name is always read.
        if (subCategory != null) {
            // With a sub-category, the name joins both parts, as in "Men > Shoes", and the
            // id (the value a tap opens) comes from the sub-category.
            name = category.name + " > " + subCategory.name;
            uniqueId = subCategory.uniqueId;
        } else {
            name = category.name;
            uniqueId = category.uniqueId;
        }

        return new SearchSuggestion(name, resourceId, uniqueId, 14);
    }
}
