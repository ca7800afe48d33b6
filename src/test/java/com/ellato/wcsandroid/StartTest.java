/*
 * Follows a normal start against the CommerceServer stub, started and stopped around each test.
 * The first test launches the app, checks the saved guest token, the landing rows, the carousel
 * and the category drawer, then starts again and counts guest identity calls in the server's
 * request log. The second fails the carousel call and checks that the splash shows an error dialog
 * and starts nothing.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.PrefsHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.CommerceServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StartTest {
    /**
     * Request log entry of the guest identity call, compared whole with equals.
     */
    private static final String GUEST = "POST /wcs/resources/store/10001/guestidentity";
    private CommerceServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashLoadsTheHomePageGetsAGuestIdentityAndOpensHome() {
        HomeActivity home = AppTestSupport.startApp();
        // The guest identity token was saved before Home opened.
        assertFalse(PrefsHelper.readPref(home, "WCToken").isEmpty());

        RecyclerView list = home.findViewById(R.id.landing_list);
        // For the home is the last row, so once it shows, the rows above it have loaded.
        AppTestSupport.idleUntil("the landing sections", () -> AppTestSupport.texts(list).contains("For the home"));
        List<String> texts = AppTestSupport.texts(list);
        assertTrue(texts.toString(), texts.contains("Best sellers") && texts.contains("14-inch Laptop"));
        ViewPager carousel = list.findViewById(R.id.view_pager);
        assertEquals(3, carousel.getAdapter().getCount());

        ExpandableListView drawer = home.findViewById(R.id.left_drawer);
        // Waits until the drawer has its three groups and the activity's map holds sub-categories
        // for all three.
        AppTestSupport.idleUntil("the categories", () -> drawer.getExpandableListAdapter() != null
                && drawer.getExpandableListAdapter().getGroupCount() == 3 && home.subcategoriesByCategory.size() == 3);
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        drawer.expandGroup(0);
        // Expanding the first group shows its sub-categories, Televisions among them.
        AppTestSupport.idleUntil("the sub-categories", () -> AppTestSupport.texts(drawer).contains("Televisions"));
        assertTrue(AppTestSupport.texts(drawer).toString(), AppTestSupport.texts(drawer).containsAll(List.of("TV & Audio", "Headphones", "Computers")));

        // A second start with the tokens saved goes home without a new guest identity.
        AppTestSupport.startApp();
        // Only one guest call across both starts: the second start reused the saved tokens.
        assertEquals(1, server.requests().stream().filter(GUEST::equals).count());
    }

    @Test
    public void aFailedCarouselRequestShowsTheErrorDialog() {
        server.failNext("GET", "/wcs/resources/store/10001/espot/HomePage_Carousel_mobile_espot", 500);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message is not empty.
        assertFalse(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().isEmpty());
        // No activity was started, so the splash stays on its error.
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
    }
}
