/*
 * Error callback for the contact page request: it closes the host HomeActivity's loading dialog
 * and shows the generic server-error message.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

public class ContactPageErrorListener implements Response.ErrorListener {
    public final ContactUsFragment fragment;

    public ContactPageErrorListener(ContactUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Detached errors are dropped here, before getResources and the HomeActivity cast run.
        if (!fragment.isAdded()) {
            return;
        }
        ((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
        fragment.showNetworkError(error, fragment.getResources().getString(R.string.error_server_exception500), null);
    }
}
