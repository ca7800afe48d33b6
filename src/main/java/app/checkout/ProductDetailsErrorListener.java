package app.checkout;

import android.util.Log;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class ProductDetailsErrorListener implements g1.q_2.a_2 {
    public final ProductDetailFragment fragment;

    public ProductDetailsErrorListener(final ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void f(final g1.u error) {
        // Return when detached, before the HomeActivity cast and the resource lookup below.
        if (!fragment.isAttached()) {
            return;
        }

        ((HomeActivity) fragment.getHostActivity()).dismissLoadingDialog();
        // Logs the error text under the shared STORE_APP tag.
        Log.d("STORE_APP", "Exception getSKUDetails(PDP)==" + error.toString());
        fragment.showNetworkError(error, fragment.getHostActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
