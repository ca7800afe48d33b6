package app.checkout;

import android.util.Log;

public class PromotionErrorListener implements g1.q_2.a_2 {
    public final ProductDetailFragment fragment;

    public PromotionErrorListener(ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void f(g1.u error) {
        if(!fragment.I()){
            return;
        }
        Log.d("STORE_APP", androidx.activity.b_2.h("Exception fetching promotion details (PDP)==").append(error.toString()).toString());
    }
}
