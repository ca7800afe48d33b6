/*
 * Handles the Try again button of showErrorDialog: it cancels the dialog and then acts on the
 * action string. "finishactivity" finishes the activity, "loadhome" resets HomeActivity,
 * "actionloginguest" asks SplashActivity for a guest token, and "actionsplashdataloading"
 * recreates the activity. A null or unknown action only dismisses the dialog.
 */
package app.login;

import android.content.DialogInterface;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.SplashActivity;

public class TryAgainListener implements DialogInterface.OnClickListener {
    public final AccountActivity activity;
    public final String action;

    public TryAgainListener(AccountActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (action != null) {
            if (action.equals("finishactivity")) {
                activity.finish();
            } else if (action.equals("loadhome")) {
                // The home and guest actions need a particular activity subclass; any other
                // activity is finished instead.
                if (activity instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) activity;
                    homeActivity.resetHome();
                } else {
                    activity.finish();
                }
            } else if (action.equals("actionloginguest")) {
                if (activity instanceof SplashActivity) {
                    SplashActivity splashActivity = (SplashActivity) activity;
                    splashActivity.requestGuestToken();
                } else {
                    activity.finish();
                }
            } else if (action.equals("actionsplashdataloading")) {
                // Loads the start data again from the beginning.
                activity.recreate();
            }
        }
    }
}
