/*
 * Handles the loyalty-points response for a product detail screen while that fragment is still
 * added. It reads the first entry of the loyaltyPointsAvailable array and shows its loyaltyPoints
 * count in owner.loyaltyText when the count is above zero, hiding the text otherwise. The entry's
 * Redeemable and purchasable fields are only logged.
 */
package app.checkout;

import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.ellato.wcsandroid.R;

import org.json.JSONObject;

public class LoyaltyPointsListener implements Response.Listener<JSONObject>
{
    public final ProductDetailFragment owner;

    @Override
    public void onResponse(JSONObject response)
    {
        // Responses that arrive after the fragment has left its activity are dropped, so the views
        // and resources below are touched only while it is attached.
        if (owner.isAdded())
        {
            try
            {
                if (response.has("loyaltyPointsAvailable"))
                {
                    // Goes on only when the first entry exists, is non-empty and has
                    // loyaltyPoints. Otherwise loyaltyText keeps its current visibility.
                    if (response.optJSONArray("loyaltyPointsAvailable").optJSONObject(0) != null
                            && response.optJSONArray("loyaltyPointsAvailable").optJSONObject(0).length() > 0
                            && response.optJSONArray("loyaltyPointsAvailable").optJSONObject(0).has("loyaltyPoints"))
                    {
                        // A non-numeric value makes parseInt throw, and the catch below then skips
                        // both the visibility change and the logging. A value of "0" or a negative
                        // number hides the text.
                        if (Integer.parseInt(response.optJSONArray("loyaltyPointsAvailable").optJSONObject(0)
                                .optString("loyaltyPoints")) > 0)
                        {
                            owner.loyaltyText.setVisibility(View.VISIBLE);
                            owner.loyaltyText.setText(owner.getResources().getString(R.string.loyalty_points) + ": "
                                    + response.optJSONArray("loyaltyPointsAvailable").optJSONObject(0)
                                    .optString("loyaltyPoints"));
                        }
                        else
                        {
                            owner.loyaltyText.setVisibility(View.GONE);
                        }
                        String redeemable = response.optJSONArray("loyaltyPointsAvailable").optJSONObject(0)
                                .optString("Redeemable");
                        String purchasable = response.optJSONArray("loyaltyPointsAvailable").optJSONObject(0)
                                .optString("purchasable");
                        Log.d("STORE_APP", "redeemable = " + redeemable);
                        Log.d("STORE_APP", "purchasable" + purchasable);
                    }
                }
                else
                {
                    owner.loyaltyText.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public LoyaltyPointsListener(ProductDetailFragment owner)
    {
        this.owner = owner;
    }
}
