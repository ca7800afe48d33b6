/*
 * Fills one landing section from a marketing response. Each parsed catalog entry becomes a
 * clickable item, then the section is marked ready and the splash activity is asked to proceed. A
 * response with no entries marks the section ready with no items. The response is ignored once the
 * activity is finishing, and an exception before the ready flag is set leaves that flag unchanged.
 */
package app.login;

import com.android.volley.Response;
import com.ellato.wcsandroid.SplashActivity;

import landing.LandingItem;
import landing.LandingSection;
import app.model.CatalogEntry;
import marketing.content.MarketingParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class SplashSectionListener implements Response.Listener<JSONObject> {
    public final SplashActivity activity;
    public final LandingSection section;

    public SplashSectionListener(SplashActivity splashActivity, LandingSection landingSection) {
        this.activity = splashActivity;
        this.section = landingSection;
    }

    @Override
    public void onResponse(JSONObject result) {
        try {
            if (activity.isFinishing())
                return;

            ArrayList<CatalogEntry> catalogEntries = MarketingParser.getMarketingContents(result);
            if(catalogEntries.size() == 0) {
                section.ready = true;
                // An empty section must not keep the others waiting.
                SplashActivity.proceedWhenReady(activity);
            } else {
                section.viewType = 0;
                boolean nameVisible = true;
                for (CatalogEntry entry : catalogEntries) {
                    LandingItem item = new LandingItem();
                    item.catalogId = entry.id;
                    item.title = entry.text;
                    // The null check keeps equals from throwing; only the exact type code
                    // "PackageBean" counts as discounted.
                    item.discounted = entry.typeCode != null && entry.typeCode.equals("PackageBean");
                    if (entry.price != null && !entry.price.isEmpty())
                        item.listPrice = Float.parseFloat(entry.price);
                    item.targetType = entry.type;
                    // A single entry with a non-null price, even an empty one, turns the header
                    // off for good.
                    if (entry.price != null && nameVisible)
                        nameVisible = false;
                    item.imageUrl = entry.productImageUrl == null ? "https://www.shop.example/wcsstore/SHOP/" + entry.imagePath :
                            entry.productImageUrl.replace("https://www.shop.example", "");
                    item.clickable = true;
                    section.items.add(item);
                }
                section.ready = true;
                section.showHeader = nameVisible;
                SplashActivity.proceedWhenReady(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
