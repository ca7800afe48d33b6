package app.login2;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import app.login.AccountActivity;
import app.network.RequestError;
import app.network.Response;

public class ProfileErrorListener implements Response.ErrorListener {
    public final LoginFragment fragment;

    public ProfileErrorListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public void onErrorResponse(RequestError error) {

        if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
            this.fragment.progressDialog.dismiss();
        }
        this.fragment.showNetworkError(error, this.fragment.getActivity().getResources().getString(R.string.error_profile_not_retrieved), null);
        ((AccountActivity) this.fragment.getActivity()).onCartLoaded();

        ((HomeActivity) this.fragment.getActivity()).onBackPressed();
    }
}
