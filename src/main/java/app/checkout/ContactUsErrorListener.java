/*
 * Volley error handler for contact-page requests: if the fragment is still attached it hides the
 * loading dialog and shows the fail_contactussend string as a toast.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class ContactUsErrorListener implements Response.ErrorListener {
    public final ContactUsFragment fragment;

    public ContactUsErrorListener(final ContactUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        if (!fragment.isAdded()) return;
        ((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
        fragment.showToast(fragment.getString(R.string.fail_contactussend));
    }
}
