/*
 * Closes the forgot-password dialog from its dismiss button, and hides the soft keyboard first so
 * it does not stay on screen after the dialog is gone.
 */
package app.login2;

import android.app.Dialog;
import android.view.View;

public class DismissDialogClickListener implements View.OnClickListener {
    public final LoginFragment fragment;
    public final Dialog dialog;

    public DismissDialogClickListener(LoginFragment loginFragment, Dialog dialog) {
        this.fragment = loginFragment;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.hideKeyboard();
        this.dialog.dismiss();
    }
}
