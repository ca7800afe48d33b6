package app.login;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.SplashActivity;

public class SplashExceptionListener implements g1.q_2.a_2 {
    public final SplashActivity activity;

    public SplashExceptionListener(SplashActivity splashActivity) {this.activity = splashActivity;}

    @Override
    public void f(g1.u error) {
        activity.showErrorDialog(error, activity.getResources().getString(R.string.error_server_exception500), "actionsplashdataloading", "finishactivity");
    }
}
