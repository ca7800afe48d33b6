/*
 * Checks that the app's start survives faults scripted on the CommerceServer stub, which is
 * started fresh before each test and stopped after it. Each test primes one or more answers with
 * emptyNext, failNext or stallNext, starts the app through AppTestSupport or builds SplashActivity
 * directly, and idles until a condition holds. It then checks the sections of the LandingFragment
 * in R.id.container, the activity started next, the server's request log, or the landing requests
 * left in the Volley queue.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import app.ui.PrefsHelper;

import com.android.volley.Request;
import com.ellato.wcsandroid.utils.AppController;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import landing.LandingFragment;
import landing.LandingSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CommerceServer;

/** What must not stop the start: empty or failed home sections, failed start data, an expired session; and the landing page's requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StartFaultsTest {
    /**
     * Path prefix of the espot calls; a slot name is appended to form the exact path the stub's
     * fault methods match and its request log records.
     */
    private static final String ESPOT = "/wcs/resources/store/10001/espot/";
    /**
     * A new stub for each test; tearDown stops it even when the test fails, so no test sees
     * another's server.
     */
    private CommerceServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads whatever fragment sits in R.id.container; the cast throws if it is not the landing
     * page.
     */
    private static LandingFragment landing(HomeActivity home) {
        return (LandingFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void anEmptyOrAFailedSectionDoesNotKeepSplashWaiting() {
        // The last section asked for is (almost always) the last to answer: first empty, then failing.
        server.emptyNext("GET", ESPOT + "Home_Espot_5");
        HomeActivity home = AppTestSupport.startApp();
        // Only sections of view type 0 are kept, which are the five titled product rows checked
        // below.
        List<LandingSection> rows = landing(home).sections.stream().filter(s -> s.viewType == 0).collect(Collectors.toList());
        assertEquals(List.of("Best sellers", "New arrivals", "Special offers", "Computers and tablets", "For the home"),
                rows.stream().map(s -> s.title).collect(Collectors.toList()));
        // The fifth row, For the home, answered empty and so holds 0 items, while the other rows
        // keep 3, 3, 3 and 2; startApp still returned a HomeActivity, so the splash went on.
        assertEquals(List.of(3, 3, 3, 2, 0), rows.stream().map(s -> s.items.size()).collect(Collectors.toList()));

        // The same slot now fails with status 500 on a second start.
        server.failNext("GET", ESPOT + "Home_Espot_5", 500);
        home = AppTestSupport.startApp();
        rows = landing(home).sections.stream().filter(s -> s.viewType == 0).collect(Collectors.toList());
        // The counts match the empty case exactly, so a failed section ends up as an empty row.
        assertEquals(List.of(3, 3, 3, 2, 0), rows.stream().map(s -> s.items.size()).collect(Collectors.toList()));
    }

    @Test
    public void tryAgainAfterFailedStartDataLoadsItAgainAndGoesHome() {
        // Both pieces of start data fail once, which makes the splash show its error dialog.
        server.failNext("GET", ESPOT + "HomePage_Carousel_mobile_espot", 500);
        server.failNext("GET", ESPOT + "HomePage_mobile_titles", 500);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Try again"

        // One-element array, because the lambda below may only capture effectively final locals
        // but must hand back the intent it found.
        Intent[] next = new Intent[1];
        // The intent is stored inside the condition because Robolectric removes it from the
        // started list, so a second call would return null.
        AppTestSupport.idleUntil("Home", () -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // Two carousel requests: the first, which failed, and the one sent after Try again.
        assertEquals(2, server.requests().stream().filter(r -> r.contains("HomePage_Carousel_mobile_espot")).count());
        // Home is built from the captured intent so that it gets whatever the splash put into it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        ViewPager carousel = home.findViewById(R.id.landing_list).findViewById(R.id.view_pager);
        assertEquals(3, carousel.getAdapter().getCount());
        // After the retry, all five product rows have items.
        assertEquals(5, landing(home).sections.stream().filter(s -> s.viewType == 0 && !s.items.isEmpty()).count());
    }

    @Test
    public void anExpiredSessionWhileSplashShowsLogsInAgainAndGoesHome() {
        // Saves a signed-in shopper with credentials and expired tokens, so the app has what it
        // needs to log in again.
        android.content.Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.writePref(app, "ISLOGGEDIN", "true");
        PrefsHelper.writePref(app, "loginid", "shopper@shop.example");
        PrefsHelper.writePref(app, "password", "test-pass-1");
        PrefsHelper.writePref(app, "WCToken", "expired");
        PrefsHelper.writePref(app, "WCTrustedToken", "expired");
        // (400, not 401: Volley sends a request answered 401 once more.)
        server.failNext("GET", ESPOT + "HomePage_Carousel_mobile_espot", 400, "CMN1039E");

        // The carousel call is answered 400 with the session error set up above, which should
        // trigger the login again.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The login again races the splash's 2-second wait: the clock stands still until the login has answered.
        AppTestSupport.idleUntil("the login again", java.time.Duration.ZERO, () -> ShadowToast.showedToast("Login Success"));
        HomeActivity home = AppTestSupport.followToHome(splash);
        // The saved token was replaced by the one from the new login.
        assertNotEquals("expired", PrefsHelper.readPref(home, "WCToken"));
        AppTestSupport.idleUntil("the shopper's profile", () -> ((AppController) home.getApplication()).isLoggedIn());
        List<String> requests = server.requests();
        // The login POST must be logged before the profile GET; the list itself is the failure
        // message.
        assertTrue(requests.toString(), requests.indexOf("POST /wcs/resources/store/10001/loginidentity") < requests.indexOf("GET /wcs/resources/store/10001/person/@self"));
    }

    /** The landing page's requests (prices, banners) still in the queue and not cancelled. */
    private static int pendingLandingRequests() {
        // Counter in an array so that the filter lambda can change it.
        int[] count = new int[1];
        // URL parts of the landing page's own requests: product prices, home banners and mobile
        // slots.
        Predicate<String> landingUrl = url -> url.contains("/productview/byIdCustom/") || url.contains("/espot/HomeBanner_")
                || url.contains("/espot/Mobile_HomePage_Slot");
        // cancelAll hands every request in the queue to the filter; because it always returns
        // false, none is cancelled and the call only walks the queue.
        AppController.getInstance().requestQueue.cancelAll((Request<?> r) -> {
            // A cancelled request can stay in the queue until it finishes, so only requests not
            // yet cancelled are counted.
            if (!r.isCanceled() && landingUrl.test(r.getUrl())) {
                count[0]++;
            }
            return false; // only counts
        });
        return count[0];
    }

    @Test
    public void leavingTheLandingPageCancelsTheRequestsItSent() {
        // Two banner slots do not answer, so their requests are still out when the user leaves.
        server.stallNext("GET", ESPOT + "HomeBanner_1", 1);
        // Both banner answers are held back once, so their requests stay out.
        server.stallNext("GET", ESPOT + "HomeBanner_2", 1);
        HomeActivity home = AppTestSupport.startApp();
        // Waits until the server has seen both banner requests, so they are surely in flight.
        AppTestSupport.idleUntil("the banner requests", () -> server.requests().stream().filter(r -> r.contains("/HomeBanner_")).count() == 2);
        // At least two, since price and slot requests may also still be waiting.
        assertTrue(pendingLandingRequests() >= 2);

        home.findViewById(R.id.home_menu_search).performClick();
        // Runs the fragment transaction that the search tap posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.checkout.SearchFragment);
        // None left: replacing the landing page cancelled every request it had sent.
        assertEquals(0, pendingLandingRequests());
    }
}
