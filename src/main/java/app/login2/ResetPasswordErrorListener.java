/*
 * Handles a failed password-reset request for a LoginFragment by closing its progress dialog if
 * one is up, then showing a network error with the generic server-error text.
 */
package app.login2;

import com.ellato.wcsandroid.R;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class ResetPasswordErrorListener implements Response.ErrorListener {
    public final LoginFragment fragment;

    public ResetPasswordErrorListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog may be unset or already closed, so it is checked before it is dismissed.
        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
            this.fragment.progressDialog.dismiss();
        }
        this.fragment.showNetworkError(error, this.fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
