/*
 * Handles a successful carousel response on the splash screen. It parses the JSON into marketing
 * entries and hands them to the activity as a carousel section. It then stores the raw JSON text
 * in private preferences under the CarouselData key.
 */
package app.login;

import com.android.volley.Response;
import android.content.Context;
import android.content.SharedPreferences;

import com.ellato.wcsandroid.SplashActivity;

import marketing.content.MarketingParser;

import org.json.JSONObject;

public class CarouselResponseListener implements Response.Listener<JSONObject> {
    public final SplashActivity activity;

    public CarouselResponseListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            // A finishing activity gets no new section, and nothing is cached.
            if (activity.isFinishing())
                return;

            // If parsing or adding the section throws, the preferences write below is skipped, so
            // a malformed response is neither shown nor stored.
            activity.addCarouselSection(MarketingParser.getMarketingContents(result));
            SharedPreferences.Editor editor = activity.getSharedPreferences("ELLATO_AL_LADNING_PAGE", Context.MODE_PRIVATE).edit();
            editor.putString("CarouselData", result.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
