package app.checkout;

import com.android.volley.Response;
import com.ellato.wcsandroid.HomeActivity;

import org.json.JSONObject;


public class PromotionAppliedListener implements Response.Listener<JSONObject>
{
    public final CartFragment fragment;

    @Override
    public void onResponse(JSONObject response)
    {
        // Only when fragment.isAdded() holds: dismiss the host's loading dialog, then reload the cart.
        // The response body is not read.
        if (fragment.isAdded())
        {
            ((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
            fragment.loadCart(false);
        }
    }

    public PromotionAppliedListener(CartFragment fragment)
    {
        this.fragment = fragment;
    }
}
