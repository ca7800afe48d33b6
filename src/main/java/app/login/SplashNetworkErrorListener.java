package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.SplashActivity;

import landing.LandingSection;

/**
 * A section whose request failed counts as ready (with no items, as an empty one), so the start
 * goes on with the other sections.
 */
public class SplashNetworkErrorListener implements Response.ErrorListener {
    public final SplashActivity activity;
    public final LandingSection section;

    public SplashNetworkErrorListener(SplashActivity splashActivity, LandingSection section) {
        this.activity = splashActivity;
        this.section = section;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (activity.isFinishing())
            return;
        section.ready = true;
        SplashActivity.proceedWhenReady(activity);
    }
}
