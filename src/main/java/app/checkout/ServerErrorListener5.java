package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.app.ProgressDialog;

import com.ellato.wcsandroid.R;

/**
 * shows the server error for a failed request
 */
public class ServerErrorListener5 implements Response.ErrorListener {

    public final CheckoutFragment2 fragment;

    public ServerErrorListener5(CheckoutFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(!fragment.isAdded()){return;}

        ProgressDialog dialog = fragment.paymentInstructionProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            fragment.paymentInstructionProgressDialog.dismiss();
        }

        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
