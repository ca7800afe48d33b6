/*
 * Drives the login screen: it wires the fields, buttons and links to itself, validates input and
 * sends the login request, opens the forgot-password dialog, and fetches the user profile after a
 * refresh. Helper listeners in this package read and write its public fields directly.
 * progressDialog is set by whichever step is waiting on the network and is dismissed by the
 * matching listener, and passwordVisible is flipped by the touch listener. The host activity is
 * cast to both AccountActivity and HomeActivity, so it must be both or the casts throw
 * ClassCastException.
 */
package app.login2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.checkout.BaseFragment;
import app.util.LoadingDialog;
import app.login.AccountActivity;
import app.login.LoginErrorListener;
import app.login.LoginRequest;
import app.login.LoginResponseListener;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import app.ui.DisplayHelper;

import java.util.Objects;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnCancelListener {
    public Button loginButton;
    public Button guestLoginButton;
    public EditText usernameField;
    public EditText passwordField;
    public LinearLayout signupLayout;
    public TextView forgotPasswordText;
    /**
     * The loading dialog currently on screen. It is set by the login click,
     * ForgotPasswordClickListener and onDataRefreshed, and dismissed by onLoadError,
     * ProfileErrorListener and ResetPasswordResponseListener.
     */
    public LoadingDialog progressDialog;
    /**
     * Read and flipped by PasswordVisibilityTouchListener each time the field's right-hand icon is
     * tapped.
     */
    public boolean passwordVisible = false;

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDataRefreshed() {
        FragmentActivity activity = getActivity();
        getResources().getString(R.string.pleasewait);
        // A fresh loading dialog covers the profile fetch, and ProfileResponseListener receives it
        // directly and dismisses it on success.
        LoadingDialog loadingDialog = LoadingDialog.show(activity, true, this);
        TokenHeaderRequest profileRequest =
                new TokenHeaderRequest(this, Request.Method.GET, "https://www.store.example/wcs/resources/store/10001/person/@self", null, new ProfileResponseListener(this, loadingDialog), new ProfileErrorListener(this));
        // Caching is off, so every refresh reads the profile from the server.
        profileRequest.setShouldCache(false);
        profileRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(profileRequest, "STORE_APP");
        ((AccountActivity) getActivity()).loadCart();

        // The dialog shown before the refresh is closed and replaced by the new one, so
        // ProfileErrorListener and onLoadError, which dismiss progressDialog, close the profile
        // dialog. progressDialog must already be set when this runs.
        this.progressDialog.dismiss(); this.progressDialog = loadingDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // requireNonNull throws at once if DisplayHelper.getInstance returns null for the host
        // activity.
        Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        this.signupLayout = (LinearLayout) view.findViewById(R.id.linear_activity_login_signup);
        this.forgotPasswordText = (TextView) view.findViewById(R.id.txt_forgot_password);
        this.usernameField = (EditText) view.findViewById(R.id.et_activity_login_username);
        this.passwordField = (EditText) view.findViewById(R.id.et_activity_login_password);
        this.loginButton = (Button) view.findViewById(R.id.btn_activity_login_login);
        this.guestLoginButton = (Button) view.findViewById(R.id.btn_activity_login_guest_login);
        // Both fields start with a red-tinted background, and the text watchers tint it white as
        // soon as the user types.
        this.passwordField.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        this.usernameField.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        // Toggles masking when the right-hand compound drawable of the password field is tapped.
        this.passwordField.setOnTouchListener(new PasswordVisibilityTouchListener(this));
        selectNavigationItem(R.string.title_login);
        this.usernameField.addTextChangedListener(new UsernameTextWatcher(this));
        this.passwordField.addTextChangedListener(new PasswordTextWatcher(this));
        this.signupLayout.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.guestLoginButton.setOnClickListener(this);
        this.forgotPasswordText.setOnClickListener(this);
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        super.onDetach();
        Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Signup opens RegisterFragment, forgot-password opens a dialog, guest login goes back,
        // and the login button validates and sends the credentials. Other ids fall through, and
        // every path ends by hiding the keyboard.
        if (view.getId() == R.id.linear_activity_login_signup) {
            ((HomeActivity) getActivity()).replaceFragment(new RegisterFragment(), true);
        } else if (view.getId() != R.id.btn_activity_login_login) {
            if (view.getId() == R.id.txt_forgot_password) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.fragment_login_dialog_forgotpassword);
                EditText editText = (EditText) dialog.findViewById(R.id.editText_email);
                editText.setSingleLine();
                Button button = (Button) dialog.findViewById(R.id.buttonAdd);
                button.setOnClickListener(new ForgotPasswordClickListener(this, editText, dialog));
                ((Button) dialog.findViewById(R.id.buttonDismiss)).setOnClickListener(new DismissDialogClickListener(this, dialog));
                dialog.show();
                editText.requestFocus();
                // The keyboard is forced open only while the fragment is attached and the activity
                // reports a focused view, which the requestFocus call above provides.
                if (isAdded() && getActivity() != null && getActivity().getCurrentFocus() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            } else if (view.getId() == R.id.btn_activity_login_guest_login) {
                ((HomeActivity) getActivity()).onBackPressed();
            }
        } else {
            String username = this.usernameField.getText().toString();
            String password = this.passwordField.getText().toString();
            Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            // If both fields are empty, both shake and are marked. "bob" with no password marks
            // only the password, and a password with no username marks only the username. Both
            // filled sends the request.
            if (username.isEmpty() && password.isEmpty()) {
                this.usernameField.startAnimation(loadAnimation);
                this.passwordField.startAnimation(loadAnimation);
                this.passwordField.setError("Fields cannot be blank");
                this.usernameField.setError("Fields cannot be blank");
            } else if (!username.isEmpty()) {
                if (!password.isEmpty()) {
                    FragmentActivity activity = getActivity();
                    getResources().getString(R.string.pleasewait);
                    // Stored in progressDialog so that onLoadError and onDataRefreshed can later
                    // close or replace it.
                    this.progressDialog = LoadingDialog.show(activity, true, this);
                    AccountActivity accountActivity = (AccountActivity) getActivity();
                    Objects.requireNonNull(accountActivity);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("logonId", username);
                        jsonObject.put("logonPassword", password);
                        // mergeCart is added, as the string "true", only when the application
                        // reports a non-empty cart.
                        if (!((AppController) accountActivity.getApplication()).isCartEmpty()) {
                            jsonObject.put("mergeCart", "true");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JsonRequest loginRequest = new LoginRequest(accountActivity, Request.Method.POST, "https://www.store.example/wcs/resources/store/10001/loginidentity",
                            jsonObject, new LoginResponseListener(accountActivity, username, password, true), new LoginErrorListener(accountActivity, true));
                    // Not cached, and retried once with a 5000 ms initial timeout, the same as the
                    // profile request.
                    loginRequest.setShouldCache(false);
                    loginRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
                    AppController.getInstance().addToRequestQueue(loginRequest, "STORE_APP");
                } else {
                    this.passwordField.startAnimation(loadAnimation);
                    this.passwordField.setError("Fields cannot be blank");
                }
            } else {
                this.usernameField.startAnimation(loadAnimation);
                this.usernameField.setError("Fields cannot be blank");
            }
        }
        // Runs after every branch, including invalid input and unmatched ids.
        hideKeyboard();
    }

    @Override
    public void onLoadError(VolleyError error) {
        // Dismisses only a dialog that exists and is still showing, so a null or already closed
        // dialog is skipped. The incorrect-login message is then shown through showNetworkError.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        showNetworkError(error, getActivity().getResources().getString(R.string.error_login_incorrect), null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
