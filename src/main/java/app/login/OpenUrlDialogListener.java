/*
 * Finishes the home activity, then opens the stored URL in whichever app handles viewing it.
 */
package app.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ellato.wcsandroid.HomeActivity;

public class OpenUrlDialogListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;
    public final String url;

    public OpenUrlDialogListener(HomeActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the view intent start as its own task, since the activity has just been
        // told to finish.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
