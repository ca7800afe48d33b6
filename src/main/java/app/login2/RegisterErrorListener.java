/*
 * Handles a failed RegisterFragment request by closing its loading dialog if it is showing. It
 * then shows the generic server-error message, whatever the error was.
 */
package app.login2;

import com.ellato.wcsandroid.R;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class RegisterErrorListener implements Response.ErrorListener {
    public final RegisterFragment fragment;

    public RegisterErrorListener(RegisterFragment registerFragment) {
        this.fragment = registerFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()) {
            this.fragment.loadingDialog.dismiss();
        }
        this.fragment.showNetworkError(error, this.fragment.getActivity().getResources().getString(R.string.error_server_exception500), null);
    }
}
