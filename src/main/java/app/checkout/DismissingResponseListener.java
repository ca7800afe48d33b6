package app.checkout;

import app.util.LoadingDialog;
import app.util.OrderStatusHelper;

import org.json.JSONObject;

/**
 * Success callback for a wish-list change. It closes the progress dialog, then reloads the wish
 * list; the response body is not read.
 */
public class DismissingResponseListener implements g1.q_2.b_2 {
    public final WishListFragment fragment;
    public final LoadingDialog progressDialog;

    public DismissingResponseListener(WishListFragment fragment, LoadingDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void c(Object response) {
        JSONObject o = (JSONObject) response;
        String tag = OrderStatusHelper.tag;
        progressDialog.dismiss();
        fragment.loadWishList();
    }
}
