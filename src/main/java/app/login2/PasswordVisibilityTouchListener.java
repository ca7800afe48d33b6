/*
 * Toggles masking of the login password when a finger lifts over the field's right-hand compound
 * drawable, and keeps the state in the fragment's passwordVisible flag.
 */
package app.login2;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

public class PasswordVisibilityTouchListener implements View.OnTouchListener {
    public final LoginFragment fragment;

    public PasswordVisibilityTouchListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch counts only if it is ACTION_UP with a raw x of at least the right edge minus the
        // right drawable's width. With a right edge of 1000 and an 80-wide icon, x of 920 or more
        // toggles. Anything else returns false and leaves the touch to the view.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP || motionEvent.getRawX() < this.fragment.passwordField.getRight() - this.fragment.passwordField.getCompoundDrawables()[2].getBounds().width()) {
            return false;
        }
        // A false flag becomes true and PasswordTransformationMethod is applied, while a true flag
        // becomes false and HideReturnsTransformationMethod is applied.
        if (!this.fragment.passwordVisible) {
            this.fragment.passwordVisible = true;
            this.fragment.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            this.fragment.passwordVisible = false;
            this.fragment.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        return true;
    }
}
