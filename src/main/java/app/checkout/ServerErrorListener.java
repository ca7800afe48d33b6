package app.checkout;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class ServerErrorListener implements g1.q_2.a_2 {
    public final ContactFragment fragment;

    public ServerErrorListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void f(g1.u error) {
        ((HomeActivity) fragment.k()).dismissLoadingDialog();
        if (!fragment.I()) {
            return;
        }
        fragment.showNetworkError(error, fragment.C().getString(R.string.error_server_exception500), null);
    }
}
