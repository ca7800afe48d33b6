package app.login2;

import com.ellato.wcsandroid.R;

import app.util.OrderStatusHelper;
import com.android.volley.Response;
import app.ui.PrefsHelper;

import org.json.JSONObject;

public class RegisterResponseListener implements Response.Listener {
    public final RegisterFragment fragment;

    public RegisterResponseListener(RegisterFragment registerFragment) {
        this.fragment = registerFragment;
    }

    @Override
    public void onResponse(Object obj) {
        JSONObject jSONObject = (JSONObject) obj;
        boolean z = this.fragment.isEditMode;
        String str = OrderStatusHelper.TAG;
        try {
            if (jSONObject.has("errors")) {
                JSONObject optJSONObject = jSONObject.optJSONArray("errors").optJSONObject(0);
                optJSONObject.optString("errorParameters");
                optJSONObject.optString("errorKey");
                String optString = optJSONObject.optString("errorMessage");
                RegisterFragment registerFragment = this.fragment;
                registerFragment.showNetworkError(null, optString, null);
            } else {
                RegisterFragment registerFragment2 = this.fragment;
                if (!registerFragment2.isEditMode) {
                    PrefsHelper.writePref(this.fragment.getActivity(), "WCToken", jSONObject.getString("WCToken"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "WCTrustedToken", jSONObject.getString("WCTrustedToken"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "personalizationID", jSONObject.getString("personalizationID"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "userId", jSONObject.getString("userId"));
                    PrefsHelper.writePref(this.fragment.getActivity(), "loginid", this.fragment.logonIdValue);
                    PrefsHelper.writePref(this.fragment.getActivity(), "password", this.fragment.passwordValue);
                    PrefsHelper.writePref(this.fragment.getActivity(), "ISLOGGEDIN", "true");
                    RegisterFragment registerFragment3 = this.fragment;
                    registerFragment3.showNetworkError(null, registerFragment3.getResources().getString(R.string.success_registration), null);
                } else {
                    registerFragment2.showToast(registerFragment2.getResources().getString(R.string.success_profileupdated));
                }
                registerFragment2.loadProfile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.fragment.loadingDialog.dismiss();
    }
}
