/*
 * Handles the reset-password reply. A body containing SuccessMessage shows a short success toast
 * and closes the forgot-password dialog. Any other body shows a long failure toast and leaves the
 * dialog open for another try. The fragment's loading dialog is dismissed in both cases.
 */
package app.login2;

import android.app.Dialog;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

public class ResetPasswordResponseListener implements Response.Listener<JSONObject> {
    public final Dialog dialog;
    public final LoginFragment fragment;

    public ResetPasswordResponseListener(LoginFragment loginFragment, Dialog dialog) {
        this.fragment = loginFragment;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response.has("SuccessMessage")) {
            Toast.makeText(this.fragment.getActivity(), "Email Sent Successfully", Toast.LENGTH_SHORT).show();
            this.dialog.dismiss();
        } else {
            Toast.makeText(this.fragment.getActivity(), "Email not Sent", Toast.LENGTH_LONG).show();
        }
        this.fragment.progressDialog.dismiss();
        this.fragment.progressDialog.dismiss();
    }
}
