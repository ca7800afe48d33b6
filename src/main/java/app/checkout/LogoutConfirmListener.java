/*
 * Handles the positive answer to a sign-out confirmation by closing that dialog, showing a
 * cancellable please-wait dialog and queueing a DELETE on the login identity. The request's
 * success and error listeners both close the wait dialog and clear the local session. The
 * fragment's host must be an AccountActivity, because onClick casts it.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import org.json.JSONObject;

import android.content.DialogInterface;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.util.LoadingDialog;
import app.login.AccountActivity;

public class LogoutConfirmListener implements DialogInterface.OnClickListener{

    public final MyProfileFragment fragment;

    public LogoutConfirmListener(MyProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The confirmation is cancelled first, so it is gone before the wait dialog appears.
        dialogInterface.cancel();

        final AccountActivity activity = (((AccountActivity) fragment.getActivity()));
        // Both the response and error listeners receive this loading dialog along with the
        // activity.
        final LoadingDialog loadingDialog = LoadingDialog.show(activity, activity.getResources().getString(R.string.pleasewait), true, true);


        Request<JSONObject> jsonObjectRequest = new LogoutRequest(
                        activity,
                        Request.Method.DELETE,
                        "https://shop.example/wcs/resources/store/10001/loginidentity/@self",
                        null,

                        new LogoutResponseListener(activity,loadingDialog),
                        new LogoutErrorListener(activity,loadingDialog)
                );

                // Caching is off, so a repeated sign-out always reaches the server.
                jsonObjectRequest.setShouldCache(false);
        // A 50-second timeout with at most one retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));

        // Queued under the same "SHOP_APP" tag as the cash-on-delivery checkout request.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "SHOP_APP");

    }
}
