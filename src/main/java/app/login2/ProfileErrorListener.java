/*
 * Handles a failed profile fetch started by LoginFragment.onDataRefreshed. It closes the
 * fragment's current loading dialog if still showing, shows a profile-not-retrieved message,
 * reports the cart as loaded and leaves the login screen with a back press, the same closing steps
 * as the success path.
 */
package app.login2;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import app.login.AccountActivity;
import com.android.volley.VolleyError;
import com.android.volley.Response;

public class ProfileErrorListener implements Response.ErrorListener {
    public final LoginFragment fragment;

    public ProfileErrorListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
            this.fragment.progressDialog.dismiss();
        }
        this.fragment.showNetworkError(error, this.fragment.getActivity().getResources().getString(R.string.error_profile_not_retrieved), null);
        ((AccountActivity) this.fragment.getActivity()).onCartLoaded();

        ((HomeActivity) this.fragment.getActivity()).onBackPressed();
    }
}
