package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.SplashActivity;

public class SplashErrorListener implements Response.ErrorListener {

    public SplashErrorListener(SplashActivity splashActivity) {}
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
