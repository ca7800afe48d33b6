/*
 * Startup screen that loads the home page's content. onCreate cancels stale requests and fires the
 * carousel and title requests together. Their listeners fill the shared sections list, and
 * fetchSection requests the content of each single section. proceedWhenReady is written to be
 * called after each response: it does nothing until every section is marked ready, then stores the
 * list as JSON in shared preferences. It then either requests a guest token, which opens the home
 * screen on success, or posts a delayed message to HomeRedirectHandler. All network requests share
 * one tag, so they can be cancelled together.
 */
package com.ellato.wcsandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import app.login.AccountActivity;
import app.login.CarouselResponseListener;
import app.login.SplashSectionListener;
import app.login.SplashSlidesErrorListener;
import app.login.CarouselErrorListener;
import app.login.SplashNetworkErrorListener;
import app.login.SplashSlidesListener;
import app.ui.DisplayHelper;
import app.ui.PrefsHelper;

import com.ellato.wcsandroid.utils.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import landing.LandingItem;
import landing.LandingSection;

import marketing.content.MarketingParser;

import app.model.CatalogEntry;

import app.util.OrderStatusHelper;

import org.json.JSONObject;

public class SplashActivity extends AccountActivity {
    public boolean isLoggedIn = false;
    public ProgressBar progressBar;
    public ArrayList<LandingSection> sections;

    public HomeRedirectHandler handler = new HomeRedirectHandler();

    /**
     * Turns catalog entries into one carousel section (view type 1) that is ready at once, even
     * with no entries. It puts that section first, replacing any carousel already at the head, so
     * the list never leads with two carousels.
     */
    public final void addCarouselSection(ArrayList<CatalogEntry> items) {
        LandingSection section = new LandingSection();
        section.viewType = 1;
        for (int i = 0; i < items.size(); i++) {
            CatalogEntry entry = items.get(i);
            LandingItem item = new LandingItem();
            item.catalogId = entry.id;
            // Removes every whitespace run inside the URL, not only at the ends; "a b .jpg"
            // becomes "ab.jpg".
            item.imageUrl = entry.imageUrl.replaceAll("\\s+", "");
            item.title = entry.text;
            item.clickable = entry.clickable;
            item.targetType = entry.type;
            section.items.add(item);
        }
        section.ready = true;

        if (sections.size() > 0 && sections.get(0).viewType == 1) {
            sections.remove(0);
        }
        sections.add(0, section);
    }

    /**
     * Requests the content of one landing section.
     */
    public static void fetchSection(final SplashActivity activity, final LandingSection section) {
        Log.i("SplashURL", section.identifier);
        Request<JSONObject> sectionRequest = new JsonObjectRequest(
                Request.Method.GET, section.identifier, null,
                new SplashSectionListener(activity, section),
                new SplashNetworkErrorListener(activity, section));

        // 50 second timeout, one retry
        sectionRequest.setShouldCache(false);
        // A backoff multiplier of 1.0 keeps the retry's timeout the same as the first attempt's.
        sectionRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));

        // The shared tag is what onCreate uses to cancel every outstanding splash request.
        AppController.getInstance().addToRequestQueue(sectionRequest, "AL_YOUSIFI");
    }

    /**
     * Returns early while any section is unready, so only the call made after the last section
     * completes goes on.
     */
    public static void proceedWhenReady(final SplashActivity activity) {
        for (int i = 0; i < activity.sections.size(); i++) {
            if (!activity.sections.get(i).ready) {
                return;
            }
        }
        // Serialize all sections and store them
        String data = new Gson().toJson(activity.sections);
        SharedPreferences preferences = activity.getSharedPreferences("ELLATO_AL_LADNING_PAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("DATA", data);
        // commit writes synchronously, so the stored data is on disk before the screen moves on.
        editor.commit();

        // When no carousel leads the list, one is built from the "CarouselData" JSON cached in the
        // same preferences file. A parse failure leaves json null, and the null is passed to the
        // parser unchanged.
        if (activity.sections.get(0).viewType != 1) {
            JSONObject json = null;
            try {
                SharedPreferences carouselPreferences = activity.getSharedPreferences("ELLATO_AL_LADNING_PAGE", Context.MODE_PRIVATE);
                String content = carouselPreferences.getString("CarouselData", "");
                json = new JSONObject(content);
            } catch (Exception e) {
            }
            ArrayList<CatalogEntry> items = MarketingParser.getMarketingContents(json);
            activity.addCarouselSection(items);
        }

        // A guest session is only considered when both the stored flag and the application report
        // the user as logged out.
        if (!activity.isLoggedIn && !((AppController) activity.getApplication()).isLoggedIn()) {
            // A guest token is requested when either token is missing. requestGuestToken opens the
            // home screen itself on success, so the return skips the delayed redirect.
            if (PrefsHelper.readPref(activity, "WCToken").isEmpty() || PrefsHelper.readPref(activity, "WCTrustedToken").isEmpty()) {
                activity.requestGuestToken();
                return;
            }
        }
        // The handler ignores the message's contents; any message opens the home screen after 2000
        // ms.
        activity.handler.sendMessageDelayed(new Message(), 2000);
    }

    @Override
    protected void onDestroy() {
        // A splash screen left during its 2-second wait opens no home screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * On any message, opens the home screen and finishes the splash. It is built in a field
     * initializer, so it is tied to the looper of the thread that constructs the activity.
     */
    public class HomeRedirectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * POSTs to the guest identity endpoint, with the currently stored tokens as headers. On
     * success it saves four values from the reply to preferences and opens the home screen. On
     * failure it hides the progress bar and shows AccountActivity's error dialog with two action
     * identifiers.
     */
    public void requestGuestToken() {
        progressBar.setVisibility(View.VISIBLE);
        DisplayHelper.getInstance(this);
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        cm.getActiveNetworkInfo();
        String url = "https://shop.example/wcs/resources/store/10001/guestidentity";
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // optString returns an empty string for a missing key, so an incomplete reply
                    // stores empty tokens and a later launch requests a guest token again.
                    PrefsHelper.writePref(SplashActivity.this, "WCToken", response.optString("WCToken"));
                    PrefsHelper.writePref(SplashActivity.this, "WCTrustedToken", response.optString("WCTrustedToken"));
                    PrefsHelper.writePref(SplashActivity.this, "personalizationID", response.optString("personalizationID"));
                    PrefsHelper.writePref(SplashActivity.this, "userId", response.optString("userId"));
                    Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                showErrorDialog(error, getResources().getString(R.string.error_server_exception500), "actionloginguest", "finishactivity");
            }
        };

        Request<JSONObject> guestRequest = new JsonObjectRequest(Request.Method.POST, url, null, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("WCToken", PrefsHelper.readPref(SplashActivity.this, "WCToken"));
                headers.put("WCTrustedToken", PrefsHelper.readPref(SplashActivity.this, "WCTrustedToken"));
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Stores the session cookie from the response headers before the body is parsed as
                // JSON, so it is saved on every successful reply.
                Map<String, String> headers = response.headers;
                AppController.getInstance().saveSessionCookie(headers);
                return super.parseNetworkResponse(response);
            }
        };
        guestRequest.setShouldCache(false);
        // A 5-second timeout with one retry, much shorter than the 50-second limit on content
        // requests.
        guestRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(guestRequest, "AL_YOUSIFI");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);

        // parseBoolean yields true only for "true" in any case; a missing or other value counts as
        // logged out.
        isLoggedIn =  Boolean.parseBoolean(PrefsHelper.readPref(SplashActivity.this, "ISLOGGEDIN"));
        Log.d("STORE_APP", "(Start)isLoggedIn== " + Boolean.parseBoolean(PrefsHelper.readPref(SplashActivity.this, "ISLOGGEDIN")));
        sections = new ArrayList<LandingSection>();
        // Cancelling by tag stops replies to requests from an earlier splash instance from
        // reaching their listeners.
        if (AppController.getInstance().requestQueue != null) {
            AppController.getInstance().requestQueue.cancelAll("AL_YOUSIFI");
        }
        sections.clear();
        String contentSpotCarousel = OrderStatusHelper.buildUrl("/HomePage_Carousel_mobile_espot");

        Log.v("STORE_APP", "Content Spot Carousel == " + contentSpotCarousel);
        // The carousel and title requests run concurrently, so either one may finish first.
        Request<JSONObject> carouselRequest = new JsonObjectRequest
                (Request.Method.GET, contentSpotCarousel, null, new CarouselResponseListener(SplashActivity.this), new CarouselErrorListener(SplashActivity.this));
        carouselRequest.setShouldCache(false);
        carouselRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(carouselRequest, "AL_YOUSIFI");

        String contentSpotSlides = OrderStatusHelper.buildUrl("/HomePage_mobile_titles");
        Request<JSONObject> titlesRequest = new JsonObjectRequest(Request.Method.GET, contentSpotSlides, null, new SplashSlidesListener(SplashActivity.this), new SplashSlidesErrorListener(SplashActivity.this));
        titlesRequest.setShouldCache(false);
        titlesRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(titlesRequest, "AL_YOUSIFI");
    }
}
