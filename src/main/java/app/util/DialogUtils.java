package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ellato.wcsandroid.R;

public final class DialogUtils {

    // The one error dialog open at a time: a new one is shown only when this is not showing.
    public static AlertDialog alertDialog;

    private DialogUtils() {
    }

    /** Tells that a page whose certificate is not trusted is not opened. */
    public static AlertDialog createConfirmDialog(Context context, DialogInterface.OnClickListener onContinue,
                                                  DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("The security certificate of this page is not trusted, so the page is not opened.")
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), onContinue)
                .setNegativeButton(context.getString(R.string.cancel), onCancel);
        return builder.create();
    }

    /** True for null, empty or blank text. */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
