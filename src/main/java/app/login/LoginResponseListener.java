/*
 * Handles a login reply by saving four response fields and the credentials into preferences and
 * marking the user logged in. It then either refreshes the fragment in the container or tells the
 * activity the login succeeded. Any exception in these steps takes the matching error path with a
 * null error, chosen by the same flag.
 */
package app.login;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.ellato.wcsandroid.R;

import app.checkout.BaseFragment;
import app.ui.PrefsHelper;

import org.json.JSONObject;

/**
 * A successful login, as in AccountActivity.loginAndRefresh: stores the tokens and the
 * credentials, then refreshes the fragment shown (refreshFragment) or reports the login to the
 * activity.
 */
public class LoginResponseListener implements Response.Listener<JSONObject> {

    public final AccountActivity activity;
    public final String login;
    public final String password;
    public final boolean refreshFragment;

    public LoginResponseListener(AccountActivity activity, String login, String password, boolean refreshFragment) {
        this.activity = activity;
        this.login = login;
        this.password = password;
        this.refreshFragment = refreshFragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // getString throws when a key is missing. Writes made before the missing key stay
            // stored, while later ones, including ISLOGGEDIN, are skipped.
            PrefsHelper.writePref(activity, "WCToken", response.getString("WCToken"));
            PrefsHelper.writePref(activity, "WCTrustedToken", response.getString("WCTrustedToken"));
            PrefsHelper.writePref(activity, "personalizationID", response.getString("personalizationID"));
            PrefsHelper.writePref(activity, "userId", response.getString("userId"));
            PrefsHelper.writePref(activity, "loginid", login);
            PrefsHelper.writePref(activity, "password", password);
            PrefsHelper.writePref(activity, "ISLOGGEDIN", "true");

            if (refreshFragment) {
                // The cast expects a BaseFragment in the container. Any other type throws
                // ClassCastException, which the catch turns into a fragment login error.
                Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                if (currentFragment != null) {
                    ((BaseFragment) currentFragment).onDataRefreshed();
                }
            } else {
                activity.onLoginSuccess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (refreshFragment) {
                activity.onFragmentLoginError(null);
            } else {
                activity.onLoginError(null);
            }
        }
    }
}
