/*
 * Checks the dialogs HomeActivity opens at start: the forced-update dialog and the rate-us banner.
 * Before startApp, each test calls remoteConfig, which starts Firebase through its init provider
 * and installs its values as Remote Config defaults, merged over a base of current version 6.0 and
 * a fixed store URL. tearDown clears the Firebase instances so the next test's remoteConfig starts
 * from a new FirebaseApp.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.ellato.wcsandroid.utils.AppController;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listeners.RemoteConfigListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.CommerceServer;

/**
 * HomeActivity's start dialogs, driven by Remote Config. No Remote Config server can be reached, so
 * the values are put where FirebaseRemoteConfig reads them when nothing was fetched: its defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeDialogsTest {
    /**
     * Put into the defaults by remoteConfig; the update button must open exactly this URL.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.example.storeapp";
    private CommerceServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        FirebaseApp.clearInstancesForTest(); // the next test's app starts with its own Firebase and defaults
    }

    /**
     * Starts Firebase with the manifest's provider (Robolectric runs no provider by itself), then sets
     * Remote Config values as the defaults FirebaseRemoteConfig falls back to.
     */
    private static FirebaseRemoteConfig remoteConfig(Map<String, Object> values) {
        // Needed before FirebaseRemoteConfig.getInstance, which needs the default FirebaseApp that
        // this provider starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ellato.wcsandroid.firebaseinitprovider");
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Map<String, Object> all = new HashMap<>();
        all.put("android_force_update_current_version", "6.0");
        all.put("android_force_update_store_url", STORE_URL);
        // Added after the base values, so a test's own keys replace them.
        all.putAll(values);
        // setDefaultsAsync completes on a task, so the wait runs the looper until the task is done
        // and then requires success.
        Task<Void> set = config.setDefaultsAsync(all);
        AppTestSupport.idleUntil("the values", set::isComplete);
        assertTrue(set.isSuccessful());
        return config;
    }

    /** The showing update dialog (HomeActivity's only androidx AlertDialog), or null. */
    private static AlertDialog updateDialog() {
        // The first androidx AlertDialog still showing; dialogs shown earlier and dismissed are
        // skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aRequiredUpdateShowsADialogThatOnlyOpensTheStoreOrLeaves() {
        // A current version of 99.0 with the update marked required must bring the dialog up at
        // start.
        remoteConfig(Map.of("android_force_update_required", true, "android_force_update_current_version", "99.0"));

        HomeActivity home = AppTestSupport.startApp();
        AlertDialog dialog = updateDialog();
        List<String> texts = AppTestSupport.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("New version available", home.getString(R.string.force_update_dialog_msg),
                home.getString(R.string.force_update_dialog_btn_text), "No, thanks")));
        // Not cancelable, so back or a tap outside cannot dismiss it; only its two buttons leave.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands clicks on through its handler
        // The update button finishes Home as well as opening the store.
        assertTrue(home.isFinishing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_URL, store.getDataString());

        // A second start shows the dialog again, since nothing of the first choice is remembered.
        HomeActivity again = AppTestSupport.startApp();
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        // "No, thanks" leaves without starting any activity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void anInstalledVersionNameWithTwoDotsIsComparedByItsFirstTwoParts() {
        remoteConfig(Map.of("android_force_update_required", true, "android_force_update_current_version", "6.1"));
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // With 6.0.2 installed, only 6.0 is compared to 6.1, which is lower, so the dialog must
        // show.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).versionName = "6.0.2";
        AppTestSupport.startApp();
        assertTrue(updateDialog().isShowing());
    }

    @Test
    public void theRateUsDialogComesOnEveryThirdStartWhenRemoteConfigEnablesIt() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        FirebaseRemoteConfig config = remoteConfig(Map.of("android_rate_us_enabled", true));
        // The fetch's completion, as AppController registers it: it turns the prompt on.
        new RemoteConfigListener(app, config).onComplete(Tasks.forResult(null));
        // The listener may set the flag after the task; the wait covers that.
        AppTestSupport.idleUntil("the prompt to be enabled", () -> app.rateUsEnabled);

        for (int start = 1; start <= 4; start++) {
            app.rateUsShown = false; // a new process
            HomeActivity home = AppTestSupport.startApp();
            // The banner is added through the framework FragmentManager, not the support one, so
            // its pending transactions are run before the tag lookup.
            home.getFragmentManager().executePendingTransactions();
            boolean shown = home.getFragmentManager().findFragmentByTag("Dialog Banner RateUs") != null;
            // Of starts 1 to 4, only the third shows the banner.
            assertEquals("start " + start, start == 3, shown);
            // The base values leave the update not required, so no update dialog may show on any
            // start.
            assertNull(updateDialog());
        }
    }
}
