/*
 * Handles the reply to a RegisterFragment request. An errors array in the body is shown as a
 * message. Otherwise a new registration saves session values to preferences and shows a success
 * notice, an edit shows a profile-updated toast, and both cases reload the profile. The loading
 * dialog is dismissed after every reply.
 */
package app.login2;

import com.ellato.wcsandroid.R;

import com.android.volley.Response;
import app.ui.PrefsHelper;

import org.json.JSONObject;

public class RegisterResponseListener implements Response.Listener<JSONObject> {
    public final RegisterFragment fragment;

    public RegisterResponseListener(RegisterFragment registerFragment) {
        this.fragment = registerFragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.has("errors")) {
                // Only the first entry of the errors array is shown, using its errorMessage.
                JSONObject error = response.optJSONArray("errors").optJSONObject(0);
                error.optString("errorParameters");
                error.optString("errorKey");
                String errorMessage = error.optString("errorMessage");
                this.fragment.showNetworkError(null, errorMessage, null);
            } else {
                if (!this.fragment.isEditMode) {
                    // getString throws when a key is missing, so the catch skips the later writes
                    // and loadProfile, though the loading dialog is still dismissed. The saved
                    // tokens are what RegisterRequest and TokenHeaderRequest send as headers.
                    PrefsHelper.writePref(this.fragment.getActivity(), "WCToken", response.getString("WCToken"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "WCTrustedToken", response.getString("WCTrustedToken"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "personalizationID", response.getString("personalizationID"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "userId", response.getString("userId"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "loginid", this.fragment.logonIdValue);
                    PrefsHelper.writePref(this.fragment.getActivity(), "password", this.fragment.passwordValue);
                    PrefsHelper.writePref(this.fragment.getActivity(), "ISLOGGEDIN", "true");
                    this.fragment.showNetworkError(null, this.fragment.getResources().getString(R.string.success_registration), null);
                } else {
                    this.fragment.showToast(this.fragment.getResources().getString(R.string.success_profileupdated));
                }
                this.fragment.loadProfile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.fragment.loadingDialog.dismiss();
    }
}
