package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ellato.wcsandroid.R;

/**
 * The app's progress dialog: a message with a spinner, shown at once by the static factories.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, String message, boolean indeterminate, boolean cancelable) {
        return build(context, message, indeterminate, cancelable, null);
    }

    /** Shows the "please wait" message; cancelListener runs when the user cancels the dialog. */
    public static LoadingDialog show(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return build(context, context.getString(R.string.pleasewait), true, cancelable, cancelListener);
    }

    private static LoadingDialog build(Context context, String message, boolean indeterminate, boolean cancelable,
                                       DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        // A finishing activity has no window to show the dialog in.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
