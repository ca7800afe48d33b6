package listeners;

import android.util.Log;

import com.ellato.wcsandroid.utils.AppController;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Activates a fetched Remote Config, so HomeActivity's force-update check reads the new values,
 * and turns the rate-us prompt on or off from it.
 */
public class RemoteConfigListener implements OnCompleteListener<Void> {

    private static final String KEY_RATE_US_ENABLED = "android_rate_us_enabled";

    public final AppController application;
    public final FirebaseRemoteConfig remoteConfig;

    public RemoteConfigListener(AppController application, FirebaseRemoteConfig remoteConfig) {
        this.application = application;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            // The defaults and any values activated before stay in use.
            Log.d("STORE_APP", "Remote config fetch failed: " + task.getException());
            return;
        }
        remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> activated) {
                application.rateUsEnabled = remoteConfig.getBoolean(KEY_RATE_US_ENABLED);
            }
        });
    }
}
