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
    public void onResponse(JSONObject jSONObject) {
        try {
            if (jSONObject.has("errors")) {
                JSONObject optJSONObject = jSONObject.optJSONArray("errors").optJSONObject(0);
                optJSONObject.optString("errorParameters");
                optJSONObject.optString("errorKey");
                String optString = optJSONObject.optString("errorMessage");
                this.fragment.showNetworkError(null, optString, null);
            } else {
                if (!this.fragment.isEditMode) {
                    PrefsHelper.writePref(this.fragment.getActivity(), "WCToken", jSONObject.getString("WCToken"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "WCTrustedToken", jSONObject.getString("WCTrustedToken"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "personalizationID", jSONObject.getString("personalizationID"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "userId", jSONObject.getString("userId"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "loginid", this.fragment.logonIdValue);
                    PrefsHelper.writePref(this.fragment.getActivity(), "password", this.fragment.passwordValue);
                    PrefsHelper.writePref(this.fragment.getActivity(), "ISLOGGEDIN", "true");
                    this.fragment.showNetworkError(null, this.fragment.getResources().getString(R.string.success_registration), null);
                } else {
                    this.fragment.setTitle2(this.fragment.getResources().getString(R.string.success_profileupdated));
                }
                this.fragment.loadProfile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.fragment.loadingDialog.dismiss();
    }
}
