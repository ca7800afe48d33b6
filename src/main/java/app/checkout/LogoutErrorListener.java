package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.login.AccountActivity;
import app.util.LoadingDialog;

/**
 * The sign-out request failed (for example on an expired token): closes the loading dialog and
 * still clears the local session, as the user asked to sign out.
 */
public class LogoutErrorListener implements Response.ErrorListener {
    public final AccountActivity activity;
    public final LoadingDialog loadingDialog;

    public LogoutErrorListener(AccountActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        activity.logout();
    }
}
