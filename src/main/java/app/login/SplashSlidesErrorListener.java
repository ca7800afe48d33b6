package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.SplashActivity;

/**
 * Without the titles no section is made, so the start cannot go on: the error dialog offers to load
 * again ("Try again") or to close, as after a failed carousel.
 */
public class SplashSlidesErrorListener implements Response.ErrorListener {
    public final SplashActivity activity;

    public SplashSlidesErrorListener(SplashActivity splashActivity) {this.activity = splashActivity;}
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        activity.showErrorDialog(error, activity.getResources().getString(R.string.error_server_exception500), "actionsplashdataloading", "finishactivity");
    }
}
