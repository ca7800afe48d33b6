package app.checkout;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class ContactUsErrorListener implements g1.q_2.a_2 {
    public final ContactUsFragment fragment;

    public ContactUsErrorListener(final ContactUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void f(final g1.u error) {
        ((HomeActivity) fragment.getHostActivity()).dismissLoadingDialog();
        // The host must be a HomeActivity; the failure is shown as the screen title.
        fragment.setTitle2(fragment.getStringRes(R.string.fail_contactussend));
    }
}
