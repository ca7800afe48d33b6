/*
 * Handles the Close button of showErrorDialog: it dismisses the dialog, and only for the action
 * "finishactivity" it also finishes the activity; a null or any other action just closes the
 * dialog.
 */
package app.login;

import android.content.DialogInterface;

public class CloseListener implements DialogInterface.OnClickListener {
    public final AccountActivity activity;
    public final String action;

    public CloseListener(AccountActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (action != null) {
            if (action.equals("finishactivity")) {
                activity.finish();
            }
        }
    }
}
