package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed login, as in AccountActivity.loginAndRefresh: the fragment shown (refreshFragment) or
 * the activity gets the error.
 */
public class LoginErrorListener implements Response.ErrorListener {

    public final AccountActivity activity;
    public final boolean refreshFragment;

    public LoginErrorListener(AccountActivity activity, boolean refreshFragment) {
        this.activity = activity;
        this.refreshFragment = refreshFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (refreshFragment) {
            activity.onFragmentLoginError(error);
        } else {
            activity.onLoginError(error);
        }
    }
}
