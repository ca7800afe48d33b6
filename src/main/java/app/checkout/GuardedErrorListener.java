package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.R;

public class GuardedErrorListener implements Response.ErrorListener {
    public final FinalCheckoutFragment owner;

    public GuardedErrorListener(FinalCheckoutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Returns before touching the dialog or any view when owner.I() is false.
        if (!owner.I()) {
            return;
        }
        if (owner.payProgressDialog != null && owner.payProgressDialog.isShowing()) {
            owner.payProgressDialog.dismiss();
        }
        // The error object is not passed on, only the generic server-error message.
        owner.showNetworkError(null, owner.k().getResources().getString(R.string.error_server_exception500), null);
    }
}
