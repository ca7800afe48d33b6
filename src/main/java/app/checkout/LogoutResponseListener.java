package app.checkout;

import com.android.volley.Response;

import org.json.JSONObject;

import app.login.AccountActivity;
import app.util.LoadingDialog;

/**
 * The server has signed the user out: closes the loading dialog and clears the local session.
 */
public class LogoutResponseListener implements Response.Listener<JSONObject> {
    public final AccountActivity activity;
    public final LoadingDialog loadingDialog;

    public LogoutResponseListener(AccountActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        activity.logout();
    }
}
