/*
 * Fills the product page from a catalog response. For each entry under results.catalogEntryView it
 * sets the name, part number and offer price, and stores the long description as the description
 * layout's tag. It then sizes the image, builds its URL and starts loading it. Any parse failure
 * is printed and stops the filling where it happened.
 */
package app.checkout;

import com.android.volley.Response;

import android.view.ViewGroup;

import com.ellato.wcsandroid.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailsResponseListener implements Response.Listener<JSONObject> {

    public final ProductDetailFragment fragment;

    public ProductDetailsResponseListener(ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        if(!fragment.isAdded()){
            return;
        }
        try {
            JSONArray resultsArray = response.getJSONObject("results").getJSONArray("catalogEntryView");
            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject eachJSON = resultsArray.getJSONObject(i);
                // With several entries, each one overwrites the same views, so the last entry
                // wins.
                fragment.pdpProductNameTxt.setText(eachJSON.optString("name"));
                fragment.descriptionLayout.setTag(eachJSON.optString("longDescription"));
                fragment.pdpProductSkuTxt.setText(eachJSON.optString("partNumber"));
                JSONArray priceArray = eachJSON.optJSONArray("price");
                for (int j = 0; priceArray != null && j < priceArray.length(); j++) {
                    JSONObject jsonObject = priceArray.getJSONObject(j);
                    String usage = jsonObject.optString("usage");
                    if (usage != null && usage.equalsIgnoreCase("Offer")) {
                        // Only a price whose usage is Offer, in any case, is shown, prefixed with
                        // the Rs string. For example, value 120 shows as that prefix followed by
                        // 120.
                        fragment.pdpProductPriceOfferTxt.setText(fragment.getActivity().getResources().getString(R.string.Rs) + jsonObject.optString("value"));
                    }
                }

                // The image takes 80% of the screen width
                ViewGroup.LayoutParams layoutParams = fragment.pdpProductImageIv.getLayoutParams();
                // For example, a display width of 1080 px gives 864 px for both sides, so the
                // image stays square.
                layoutParams.height = fragment.displaySize.x * 8 / 10;
                layoutParams.width = fragment.displaySize.x * 8 / 10;
                fragment.pdpProductImageIv.setLayoutParams(layoutParams);

                fragment.imageUrl = "https://shop.example" + eachJSON.optString("fullImage");
                fragment.getAppController().loadImageDefault(fragment.getActivity(), fragment.imageUrl, fragment.pdpProductImageIv, fragment.progressBar);
                // isLoading is cleared only inside the loop, so an empty result, or an exception
                // before this line, leaves it unchanged.
                fragment.isLoading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
