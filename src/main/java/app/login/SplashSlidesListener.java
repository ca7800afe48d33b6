/*
 * Turns the splash screen's slides response into landing sections. Each marketing entry's text is
 * split into lines, and each line becomes a section with its own page address and position. Each
 * section is added to the activity and fetched at once.
 */
package app.login;

import com.android.volley.Response;
import com.ellato.wcsandroid.SplashActivity;

import landing.LandingSection;
import app.model.CatalogEntry;
import app.util.OrderStatusHelper;
import marketing.content.MarketingParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashSlidesListener implements Response.Listener<JSONObject> {
    public final SplashActivity activity;

    public SplashSlidesListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            if (activity.isFinishing())
                return;
            ArrayList<CatalogEntry> catalogEntries = MarketingParser.getMarketingContents(result);
            for (CatalogEntry entry : catalogEntries) {
                // For example, text with three lines makes three sections, at positions 0 to 2,
                // with addresses built from Home_Espot_1 to Home_Espot_3.
                String[] items = entry.text.split("\\n");
                for (int i = 0; i < items.length; i++){
                    // The index restarts at zero for each entry, so a second entry repeats the
                    // same Home_Espot numbers and positions.
                    String smallerPageUrl = OrderStatusHelper.buildUrl("/Home_Espot_" + (i+1));
                    LandingSection section = new LandingSection(items[i], smallerPageUrl, i);
                    activity.sections.add(section);
                    // The fetch starts as soon as the section is added. An exception ends the
                    // loop, and sections already started stay in place.
                    SplashActivity.fetchSection(activity, section);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
