package app.checkout;

import android.util.Log;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

/**
 * Error callback for the share-string request on the product detail screen.
 */
public class ProductShareErrorListener implements g1.q_2.a_2 {
    public final ProductDetailFragment fragment;

    public ProductShareErrorListener(ProductDetailFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void f(g1.u error) {
        // fragment.k() is cast to HomeActivity below, so nothing runs unless fragment.I() holds.
        if( ! fragment.I())
            return;

        ((HomeActivity)fragment.k()).hideLoading();

        Log.d("STORE_APP", "Exception getShareString(PDP)==" + error.toString());
        fragment.showNetworkError(error, fragment.k().getResources().getString(R.string.error_server_exception500), null);
    }
}
