package app.checkout;

import android.app.ProgressDialog;

import com.ellato.wcsandroid.R;

/**
 * shows the server error for a failed request
 */
public class ServerErrorListener5 implements g1.q_2.a_2 {

    public final FinalCheckoutFragment fragment;

    public ServerErrorListener5(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void f(g1.u error) {
        if(!fragment.isAdded()){return;}

        ProgressDialog dialog = fragment.payProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            fragment.payProgressDialog.dismiss();
        }

        fragment.showNetworkError(error, fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
