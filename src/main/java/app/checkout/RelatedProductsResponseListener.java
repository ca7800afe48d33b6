/*
 * Volley success callback that turns a JSON response into catalog entries and hands them, with the
 * text view, to ProductDetailFragment.populateRelatedItems. MarketingParser extracts the entry
 * array, and each element is parsed under its own guard. A failure outside that guard hides both
 * the layout and the text view instead.
 */
package app.checkout;

import com.android.volley.Response;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.CatalogEntry;
import marketing.content.MarketingParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Success listener for the product page's related products; it passes the parsed, non-null
 * catalog entries to ProductDetailFragment.populateRelatedItems.
 */
public class RelatedProductsResponseListener implements Response.Listener<JSONObject> {
    public final ProductDetailFragment fragment;
    public final TextView view;
    public final LinearLayout layout;

    public RelatedProductsResponseListener(ProductDetailFragment fragment, TextView view, LinearLayout layout) {
        this.fragment = fragment;
        this.view = view;
        this.layout = layout;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Nothing happens when isAdded() is false or getActivity() returns null.
            if (this.fragment.isAdded() && this.fragment.getActivity() != null) {
                ArrayList<CatalogEntry> entries = new ArrayList<>();
                // A null or empty array skips the loop, and populateRelatedItems is still called
                // with an empty list.
                JSONArray entryArray = MarketingParser.getBaseActivityData(response);
                if (entryArray != null && entryArray.length() != 0) {
                    for (int i = 0; i < entryArray.length(); i++) {
                        // A failing entry is logged and skipped, and the remaining entries still
                        // load.
                        try {
                            // The second parser argument is passed as null, and entries the parser
                            // returns as null are left out.
                            CatalogEntry entry = MarketingParser.parseCatalogEntry(entryArray.getJSONObject(i), null);
                            if (entry != null) {
                                entries.add(entry);
                            }
                        } catch (Exception e) {
                            e.toString();
                            e.printStackTrace();
                        }
                    }
                }
                ProductDetailFragment.populateRelatedItems(this.fragment, entries, this.view);
            }
        } catch (Exception e) {
            // Reached when the outer code throws, for example inside getBaseActivityData or
            // populateRelatedItems; the whole related section is then hidden.
            e.printStackTrace();
            this.layout.setVisibility(View.GONE);
            this.view.setVisibility(View.GONE);
        }
    }
}
