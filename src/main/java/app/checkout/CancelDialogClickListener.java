/*
 * Dialog click handler that cancels the dialog on any button; the fragment given to the
 * constructor is not stored or used.
 */
package app.checkout;

import android.content.DialogInterface;

public class CancelDialogClickListener implements DialogInterface.OnClickListener {
    public CancelDialogClickListener(final MyProfileFragment fragment) {
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
    }
}
