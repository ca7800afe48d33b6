/*
 * Reads the sign-in reply for InstallmentLoginFragment, dismisses its loading dialog, and opens
 * the account summary only when loginFlag is the string "true".
 */
package app.installment;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseListener implements Response.Listener<JSONObject> {

    public final InstallmentLoginFragment fragment;

    public LoginResponseListener(InstallmentLoginFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onResponse(JSONObject resultJson) {


        if (!fragment.isAdded()) return;
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }

        try {
            // A reply without loginFlag just closes the dialog with no message, while any value
            // other than "true" shows the invalid-credentials toast.
            if(resultJson.has("loginFlag")) {
                if (resultJson.getString("loginFlag").equals("true")) {
                    InstallmentLoginFragment.openInstallmentSummary(fragment);

                } else {
                    Toast.makeText(fragment.getActivity(), "Invalid Credentials", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
