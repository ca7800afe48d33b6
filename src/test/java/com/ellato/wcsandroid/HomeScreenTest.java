/*
 * Exercises HomeActivity's home screen against a CommerceServer: the landing page's sections and
 * carousel, the category drawer, the bottom-bar tabs with back navigation and the cart badge, and
 * the network error page. A screen is identified by the fragment in R.id.container (shown), and
 * views inside recycler lists by a depth-first search (find, tile). For the badge, the test logs
 * in and fills the cart by posting straight to the server (post, signIn), stores the returned
 * tokens in the app's preferences, and then starts a second HomeActivity that reads them.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.checkout.CartFragment;
import app.checkout.MyProfileFragment;
import app.checkout.ProductDetailFragment;
import app.checkout.ProductListFragment;
import app.checkout.SearchFragment;
import app.login2.LoginFragment;
import app.ui.NetworkErrorFragment;
import app.ui.PrefsHelper;

import com.ellato.wcsandroid.utils.AppController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import landing.LandingFragment;
import landing.LandingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.CommerceServer;

/** The home screen: landing page, drawer, bottom bar and back, network loss. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeScreenTest {
    /**
     * Started in setUp and stopped in tearDown for each test.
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

    private static Fragment shown(HomeActivity home) {
        // Reads the container without idling, so it can be called in idleUntil conditions.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The first view under root (depth first) that matches. */
    private static View find(View root, Predicate<View> matches) {
        // Only the node itself must be visible to match; the children of an invisible group are
        // still searched.
        if (root.getVisibility() == View.VISIBLE && matches.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View tile(View list, String title) {
        // Matches the view tagged with a LandingItem of that title; callers take its parent to get
        // the whole tile with prices.
        return find(list, v -> v.getTag() instanceof LandingItem && title.equals(((LandingItem) v.getTag()).title));
    }

    private static void tapHome(HomeActivity home) {
        home.findViewById(R.id.home_menu_home).performClick();
        // Each call to tapHome waits for the landing page to be shown again before the next tap.
        AppTestSupport.idleUntil("the landing page", () -> shown(home) instanceof LandingFragment);
    }

    @Test
    public void landingShowsCarouselProductsAndBannersAndOpensWhatATapTargets() {
        HomeActivity home = AppTestSupport.startApp();
        LandingFragment landing = (LandingFragment) shown(home);
        RecyclerView list = home.findViewById(R.id.landing_list);
        // viewType 2 marks banner sections; the wait needs all five of them and the row prices
        // drawn.
        AppTestSupport.idleUntil("the banners and prices", () -> landing.sections.stream().filter(s -> s.viewType == 2).count() == 5
                && AppTestSupport.texts(list).containsAll(List.of("KD 259.000", "KD 289.000", "KD 129.000")));

        // Banners at the slots the code gives them; product rows with the price paid, the price
        // before the offer struck through, and the badges.
        int[] bannerAt = landing.sections.stream().filter(s -> s.viewType == 2).mapToInt(s -> landing.sections.indexOf(s)).toArray();
        // Indexes of the banners among all sections, in order.
        assertEquals("[1, 2, 5, 8, 10]", java.util.Arrays.toString(bannerAt));
        View laptop = (View) tile(list, "14-inch Laptop").getParent();
        List<String> laptopTexts = AppTestSupport.texts(laptop);
        // Order in the tile: name, price paid, then the pre-offer price.
        assertEquals(List.of("14-inch Laptop", "KD 259.000", "KD 289.000"), laptopTexts);
        TextView oldPrice = laptop.findViewById(R.id.txtOldPrice);
        // Bit test on the paint flags: the old price is drawn struck through.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The gift badge shows on the laptop and is gone on the television.
        assertEquals(View.VISIBLE, laptop.findViewById(R.id.img_gift).getVisibility());
        View tv = (View) tile(list, "32-inch LED Television").getParent();
        assertEquals(List.of("32-inch LED Television", "KD 99.000", "KD 129.000"), AppTestSupport.texts(tv));
        assertEquals(View.GONE, tv.findViewById(R.id.img_gift).getVisibility());

        // The carousel: three pages with dots, moving on by itself every 3 s (it may have moved while the page loaded).
        ViewPager carousel = list.findViewById(R.id.view_pager);
        assertEquals(3, carousel.getAdapter().getCount());
        // Each idleUntil round moves the clock 50 ms, so the wait ends soon after the first
        // automatic move.
        AppTestSupport.idleUntil("the carousel's second page", () -> carousel.getCurrentItem() == 1);
        // 3.1 s more is past one 3 s interval, so exactly one more move, to page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, carousel.getCurrentItem());

        // The carousel's search page opens the search list for its term.
        carousel.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The search page's tapped view is tagged with its term.
        find(carousel, v -> "headphones".equals(v.getTag())).performClick();
        AppTestSupport.idleUntil("the search list", () -> shown(home) instanceof ProductListFragment);
        assertEquals("headphones", ((ProductListFragment) shown(home)).searchTerm);
        tapHome(home);

        // The first banner links a category: its product list.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cat_img).performClick();
        AppTestSupport.idleUntil("the category list", () -> shown(home) instanceof ProductListFragment);
        assertEquals("10021", ((ProductListFragment) shown(home)).categoryId);
        tapHome(home);

        // A product of a row: its product page.
        tile(home.findViewById(R.id.landing_list), "14-inch Laptop").performClick();
        AppTestSupport.idleUntil("the product page", () -> shown(home) instanceof ProductDetailFragment);
        assertEquals("20004", ((ProductDetailFragment) shown(home)).catalogId);
    }

    @Test
    public void drawerShowsEachCategoryWithItsOwnSubcategoriesAndOpensTheirList() {
        HomeActivity home = AppTestSupport.startApp();
        ExpandableListView drawer = home.findViewById(R.id.left_drawer);
        // The stand-in lists UnusedSkuCategory second: it is hidden and shifts no group.
        AppTestSupport.idleUntil("the categories", () -> drawer.getExpandableListAdapter() != null
                && home.subcategoriesByCategory.size() == 3 && server.requests().stream().filter(r -> r.contains("byParentCategory")).count() == 3);
        assertEquals(3, drawer.getExpandableListAdapter().getGroupCount());
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        for (int g = 0; g < 3; g++) {
            drawer.expandGroup(g);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // With all groups expanded, the texts run group by group, each followed by its children.
        assertEquals(List.of("TV & Audio", "Televisions", "Headphones", "Computers", "Laptops", "Tablets",
                "Home Appliances", "Kitchen", "Cleaning"), AppTestSupport.texts(drawer));
        // Computers has no image; the rows laid out anew after expanding still show the others' images.
        for (int g = 0; g < 3; g++) {
            // getChildAt indexes only rows on screen, hence the minus first visible position; with
            // groups 0 and 1 having two children each, group 1 is flat position 3 and group 2
            // position 6.
            View row = drawer.getChildAt(drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)) - drawer.getFirstVisiblePosition());
            assertEquals("group " + g, g == 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.img).getVisibility());
        }

        // A sub-category opens its product list, titled with its name, and closes the drawer.
        int pos = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        drawer.performItemClick(drawer.getChildAt(pos - drawer.getFirstVisiblePosition()), pos, drawer.getItemIdAtPosition(pos));
        AppTestSupport.idleUntil("the list", () -> shown(home) instanceof ProductListFragment);
        ProductListFragment plp = (ProductListFragment) shown(home);
        assertEquals("10022", plp.categoryId);
        // The list's title comes from the sub-category's name in its arguments.
        assertEquals("Tablets", plp.getArguments().getString("headertitle"));
        DrawerLayout layout = home.findViewById(R.id.drawer_layout);
        AppTestSupport.idleUntil("the drawer to close", () -> {
            layout.computeScroll(); // the frames Robolectric does not draw
            return !layout.isDrawerOpen(drawer);
        });
    }

    /** A POST of a JSON body to the stand-in, with the tokens the app holds; the JSON answer. */
    private static org.json.JSONObject post(String path, String json) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The base URL startServer wrote, so these posts reach this test's server.
        String base = android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString(AppController.SERVER_OVERRIDE, "");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/wcs/resources/store/10001" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Whatever tokens the preferences hold are sent; the first post, /loginidentity, is sent
        // before signIn has stored any.
        c.setRequestProperty("WCToken", PrefsHelper.readPref(app, "WCToken"));
        c.setRequestProperty("WCTrustedToken", PrefsHelper.readPref(app, "WCTrustedToken"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The whole answer is read as one JSON object; HttpURLConnection throws on an error status
        // instead of returning a body.
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs in at the stand-in and keeps the identity as the app's login does. */
    private static void signIn(String logonId, String password) throws Exception {
        // The JSON is built by concatenation, so the id and password must not contain double
        // quotes.
        org.json.JSONObject identity = post("/loginidentity", "{\"logonId\":\"" + logonId + "\",\"logonPassword\":\"" + password + "\"}");
        Context app = RuntimeEnvironment.getApplication();
        // The four identity fields of the answer are stored under the same preference keys.
        for (String key : new String[] {"WCToken", "WCTrustedToken", "personalizationID", "userId"}) {
            PrefsHelper.writePref(app, key, identity.getString(key));
        }
        // The flag that marks the stored identity as a login.
        PrefsHelper.writePref(app, "ISLOGGEDIN", "true");
    }

    @Test
    public void bottomBarOpensItsTabsShowsTheCartCountAndBackPopsOneScreen() throws Exception {
        HomeActivity home = AppTestSupport.startApp();
        home.findViewById(R.id.home_menu_search).performClick();
        AppTestSupport.idleUntil("search", () -> shown(home) instanceof SearchFragment);
        home.findViewById(R.id.home_menu_cart).performClick();
        AppTestSupport.idleUntil("the cart", () -> shown(home) instanceof CartFragment);
        home.findViewById(R.id.home_menu_user).performClick();
        // A guest's user tab opens the login screen, not the profile.
        AppTestSupport.idleUntil("login (a guest)", () -> shown(home) instanceof LoginFragment);

        // The toolbar's up arrow and the back key each pop one screen.
        find(home.findViewById(R.id.toolbar), v -> v instanceof android.widget.ImageButton).performClick();
        AppTestSupport.idleUntil("the cart again", () -> shown(home) instanceof CartFragment);
        home.onBackPressed();
        AppTestSupport.idleUntil("search again", () -> shown(home) instanceof SearchFragment);
        tapHome(home);
        // Home clears the back stack, so the landing page is its root.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        // On the landing page the first back only warns; the second leaves.
        home.onBackPressed();
        // On the root, the first back only shows the exit toast.
        assertEquals(home.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A registered shopper with two cart lines at the stand-in: the badge counts them, the user
        // tab opens the profile.
        signIn("shopper@shop.example", "test-pass-1");
        // Two cart lines; the second has quantity 2, yet the badge must read 2, so it counts
        // lines, not items.
        post("/cart", "{\"orderItem\":[{\"productId\":\"20001\",\"quantity\":\"1\"}]}");
        post("/cart", "{\"orderItem\":[{\"productId\":\"20006\",\"quantity\":\"2\"}]}");
        // A new HomeActivity, which reads the stored identity and the cart when it starts.
        HomeActivity again = AppTestSupport.startApp();
        TextView badge = again.findViewById(R.id.home_menu_cart_count);
        AppTestSupport.idleUntil("the cart badge and the profile", () -> "2".equals(badge.getText().toString())
                && ((AppController) again.getApplication()).isLoggedIn());
        assertEquals(View.VISIBLE, badge.getVisibility());
        again.findViewById(R.id.home_menu_user).performClick();
        // Logged in, the user tab opens the profile.
        AppTestSupport.idleUntil("the profile", () -> shown(again) instanceof MyProfileFragment);
    }

    @Test
    public void losingTheNetworkOpensTheErrorPageWhoseRetryReturnsOnlyWhenOnline() {
        HomeActivity home = AppTestSupport.startApp();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Prepared now and installed only when the network comes back.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the broadcast makes Home show the error page and a toast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleUntil("the network error page", () -> shown(home) instanceof NetworkErrorFragment);
        assertEquals(home.getString(R.string.check_network_connection), ShadowToast.getTextOfLatestToast());

        // Retry while still offline: the page stays and says so.
        home.findViewById(R.id.button_retry).performClick();
        // Retry while offline opens a dialog saying the same, and the error page stays.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.check_network_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof NetworkErrorFragment);

        // Online again: Retry goes back to the landing page.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        home.findViewById(R.id.button_retry).performClick();
        AppTestSupport.idleUntil("the landing page", () -> shown(home) instanceof LandingFragment);
    }
}
