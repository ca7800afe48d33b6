/*
 * Reports a failed carousel request through the splash activity's error dialog, passing the
 * server-error string and two fixed strings.
 */
package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.SplashActivity;

public class CarouselErrorListener implements Response.ErrorListener {
    public final SplashActivity activity;

    public CarouselErrorListener(SplashActivity splashActivity) {this.activity = splashActivity;}

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showErrorDialog(error, activity.getResources().getString(R.string.error_server_exception500), "actionsplashdataloading", "finishactivity");
    }
}
