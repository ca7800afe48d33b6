package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.SplashActivity;

public class SplashNetworkErrorListener implements Response.ErrorListener {

    public SplashNetworkErrorListener(SplashActivity splashActivity) {}
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
