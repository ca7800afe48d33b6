/*
 * Tints the password field's background white on every text change, which undoes the red tint
 * LoginFragment applies when it builds the view. Only onTextChanged does any work, and the other
 * two callbacks are empty.
 */
package app.login2;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;

import com.ellato.wcsandroid.R;

public class PasswordTextWatcher implements TextWatcher {
    public final LoginFragment fragment;

    public PasswordTextWatcher(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.fragment.passwordField.getBackground().setColorFilter(this.fragment.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }
}
