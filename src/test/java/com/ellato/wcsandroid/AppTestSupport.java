package com.ellato.wcsandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.login2.LoginFragment;

import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CommerceServer;

/** Test helpers: the server stand-in, the setting that points the app at it, and waiting as a user waits. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts a stand-in and points the app's fixed hosts at it. */
    public static CommerceServer startServer() {
        // Each test is a new process: no app singletons (screen state, connectivity observers) of earlier tests.
        app.ui.DisplayHelper.instance = null;
        com.ellato.wcsandroid.utils.NetworkChangeReceiver.ConnectivityNotifier.instance = null;
        CommerceServer server = CommerceServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppController.SERVER_OVERRIDE, "http://127.0.0.1:" + server.port()).commit();
        return server;
    }

    /** Runs the main looper (Volley and Picasso deliver there) until the condition holds, for at most 20 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        idleUntil(what, java.time.Duration.ofMillis(50), condition);
    }

    /** As idleUntil, with the clock moved on by this step each round (zero: it stands still). */
    public static void idleUntil(String what, java.time.Duration step, BooleanSupplier condition) {
        // Counted, not timed: Robolectric's clock moves with idleFor.
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
            done = condition.getAsBoolean();
        }
        assertTrue("timed out waiting for " + what, done);
    }

    /** Launches SplashActivity as a launcher does and follows it to HomeActivity. */
    public static HomeActivity startApp() {
        return followToHome(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Follows a started SplashActivity to the HomeActivity it opens. */
    public static HomeActivity followToHome(Activity splash) {
        Intent[] next = new Intent[1];
        idleUntil("the splash screen to open Home", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
    }

    /** The screen HomeActivity shows in its container, once the main looper has run. */
    public static Fragment screen(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until HomeActivity shows a resumed screen of this type, and returns it. */
    public static <T extends Fragment> T waitFor(HomeActivity home, Class<T> type) {
        idleUntil(type.getSimpleName(), () -> type.isInstance(screen(home)) && screen(home).isResumed());
        return type.cast(screen(home));
    }

    /** Logs in through the User tab's login screen and waits until the profile and its addresses are loaded. */
    public static void logIn(HomeActivity home, String logonId, String password) {
        home.findViewById(R.id.home_menu_user).performClick();
        LoginFragment login = waitFor(home, LoginFragment.class);
        login.usernameField.setText(logonId);
        login.passwordField.setText(password);
        login.loginButton.performClick();
        idleUntil("the shopper's addresses", () -> AppController.getInstance().user != null
                && !AppController.getInstance().getShippingAndBillingAddresses().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Hands a payment page's WebViewClient a certificate error as the WebView does, taps the dialog's first button, and tells what the page did. */
    public static String certificateErrorAnswer(WebView web) {
        String[] told = {"nothing"};
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                told[0] = "proceed";
            }

            @Override
            public void cancel() {
                told[0] = "cancel";
            }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return told[0];
    }
}
