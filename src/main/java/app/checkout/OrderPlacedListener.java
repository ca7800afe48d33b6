package app.checkout;

import com.android.volley.Response;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.utils.AppController;

import org.json.JSONObject;


public class OrderPlacedListener implements Response.Listener<JSONObject>
{
    public final FinalCheckoutFragment fragment;

    @Override
    public void onResponse(JSONObject response)
    {
        if (fragment.isAdded())
        {
            // The response body is ignored. cartLineCount is reset to 0 before the cart refresh,
            // and orderId becomes the order-number text on the completion screen.
            if (fragment.paymentInstructionProgressDialog != null && fragment.paymentInstructionProgressDialog.isShowing())
            {
                fragment.paymentInstructionProgressDialog.dismiss();
            }

            ((AppController) fragment.getActivity().getApplication()).cartLineCount = 0;

            ((HomeActivity) fragment.getActivity()).onCartLoaded();
            ((HomeActivity) fragment.getActivity()).replaceFragment(
                    new OrderCompleteFragment(fragment.orderId), true);
        }
    }

    public OrderPlacedListener(FinalCheckoutFragment fragment)
    {
        this.fragment = fragment;
    }
}
