/*
 * Handles the profile reply that follows login by closing the loading dialog it was given. When
 * the reply has a name, it stores the display name, profile and addresses and requests loyalty
 * points. Then it reports the cart as loaded and goes back. Any exception is printed and stops the
 * remaining steps.
 */
package app.login2;

import com.ellato.wcsandroid.HomeActivity;

import app.util.LoadingDialog;
import app.login.AccountActivity;
import app.model.Address;
import com.android.volley.Response;
import app.ui.DisplayHelper;

import java.util.List;

import org.json.JSONObject;

public class ProfileResponseListener implements Response.Listener<JSONObject> {
    public final LoginFragment fragment;
    public final LoadingDialog loadingDialog;

    public ProfileResponseListener(LoginFragment loginFragment, LoadingDialog loadingDialog) {
        this.fragment = loginFragment;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            this.loadingDialog.dismiss();

            if (jsonObject != null && (jsonObject.has("firstName") || jsonObject.has("lastName"))) {
                // optString gives an empty string for a missing key, so a reply with only lastName
                // "Doe" stores the name " Doe".
                DisplayHelper.getInstance(this.fragment.getActivity()).userName = jsonObject.optString("firstName") + " " + jsonObject.optString("lastName");
                this.fragment.getAppController().setUserProfile(jsonObject);

                // Loyalty points are requested only while the fragment is still attached.
                if (this.fragment.isAdded()) {
                    ((AccountActivity) this.fragment.getActivity()).loadLoyaltyPoints();
                }

                List<Address> addresses = ((AccountActivity) this.fragment.getActivity()).parseAddresses(this.fragment.getActivity(), jsonObject);
                this.fragment.getAppController().setAddresses(addresses);
            }
            ((AccountActivity) this.fragment.getActivity()).onCartLoaded();


            ((HomeActivity) this.fragment.getActivity()).onBackPressed();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
