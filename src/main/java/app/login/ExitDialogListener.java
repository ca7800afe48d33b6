/*
 * Finishes the home activity when the dialog button this listener is attached to is clicked,
 * whatever button value is passed in.
 */
package app.login;

import android.content.DialogInterface;

import com.ellato.wcsandroid.HomeActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public ExitDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
