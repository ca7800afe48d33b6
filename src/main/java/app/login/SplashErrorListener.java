package app.login;

import com.ellato.wcsandroid.SplashActivity;

public class SplashErrorListener implements g1.q_2.a_2 {

    public SplashErrorListener(SplashActivity splashActivity) {}
    @Override
    public void f(g1.u error) {
        error.printStackTrace();
    }
}
