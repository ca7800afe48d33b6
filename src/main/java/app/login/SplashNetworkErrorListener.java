package app.login;

import com.ellato.wcsandroid.SplashActivity;

public class SplashNetworkErrorListener implements g1.q_2.a_2 {

    public SplashNetworkErrorListener(SplashActivity splashActivity) {}
    @Override
    public void f(g1.u error) {
        error.printStackTrace();
    }
}
