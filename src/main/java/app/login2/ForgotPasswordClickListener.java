/*
 * Handles the submit button of the forgot-password dialog by checking the typed address, and for a
 * valid one it shows a loading dialog, posts a reset request and hides the keyboard. The loading
 * dialog is stored in the fragment's progressDialog so that ResetPasswordResponseListener can
 * dismiss it. The same forgot-password dialog is passed on to that listener, so the dialog closes
 * only after a successful reply.
 */
package app.login2;

import android.app.Dialog;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.util.LoadingDialog;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordClickListener implements View.OnClickListener {
    public final EditText emailField;
    public final LoginFragment fragment;
    public final Dialog dialog;

    public ForgotPasswordClickListener(LoginFragment loginFragment, EditText emailField, Dialog dialog) {
        this.fragment = loginFragment;
        this.emailField = emailField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String email = this.emailField.getText().toString();
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this.fragment.getActivity(), "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
        } else {
            Objects.requireNonNull(this.fragment);
            FragmentActivity activity = this.fragment.getActivity();
            this.fragment.getResources().getString(R.string.pleasewait);
            this.fragment.progressDialog = LoadingDialog.show(activity, true, this.fragment);
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("logonId", email);
                requestBody.put("caller", "MobileApp");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v("forgotPWJsonObject ", "= " + requestBody);
            JsonRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.store.example/wcs/resources/store/10001/passwordReset/resetPassword", requestBody, new ResetPasswordResponseListener(this.fragment, this.dialog), new ResetPasswordErrorListener(this.fragment));
            // Allows one retry with a 30000 ms initial timeout, which is longer than the 5000 ms
            // used by the login and profile requests.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "STORE_APP");
            this.fragment.hideKeyboard();
        }
    }
}
