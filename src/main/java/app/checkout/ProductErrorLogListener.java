package app.checkout;

import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProductErrorLogListener implements g1.q_2.a_2 {
    public final LoyaltyFragment fragment;
    public final LinearLayout layout;
    public final TextView view;

    public ProductErrorLogListener(LoyaltyFragment fragment, LinearLayout linearLayout, TextView textView) {
        this.fragment = fragment;
        this.layout = linearLayout;
        this.view = textView;
    }

    @Override
    public void f(g1.u error) {
        // The stack trace is always printed; logging and hiding happen only when I() is true (8 is
        // View.GONE).
        error.printStackTrace();
        if (this.fragment.I()) {
            StringBuilder message = new StringBuilder("Exception (PDP)==");
            message.append(error.toString());
            Log.d("SHOP_APP", message.toString());
            this.layout.setVisibility(8);
            this.view.setVisibility(8);
        }
    }
}
