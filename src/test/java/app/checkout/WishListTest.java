/*
 * Tests wish lists through the UI. setUp logs the seeded shopper in from the User tab, and the
 * tests then go through the profile's wish list row, a single list's items, or a product page's
 * wish list button. Rows are read as visible texts and swiped with synthetic touch events.
 * Outcomes are checked through the screen in the container, the server's recorded request lines,
 * and standIn, which reads back what the server holds for the app's tokens. One test stops and
 * restarts Volley's RequestQueue so that answers arrive only after the user has left a list; a
 * finished-request listener records their URLs in answered.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.login2.LoginFragment;
import app.ui.PrefsHelper;

import com.ellato.wcsandroid.AppTestSupport;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import landing.LandingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CommerceServer;

/** Wish lists as the seeded shopper uses them: from the profile (the lists, one list's items) and from a product page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class WishListTest {
    private static final String API = "/wcs/resources/store/10001";
    private CommerceServer server;
    private HomeActivity home;
    /**
     * Filled only by the listener that answersArrivingAfterLeavingAListAreIgnored registers. JUnit
     * makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> answered = new java.util.ArrayList<>(); // URLs of the requests answered

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        home = AppTestSupport.startApp();
        // Logs the seeded shopper in from the User tab, as a user does.
        LoginFragment login = (LoginFragment) openUserTab();
        login.usernameField.setText("shopper@shop.example");
        login.passwordField.setText("test-pass-1");
        login.loginButton.performClick();
        // Waiting for both the user and the default address means the profile has loaded, not just
        // the login answer.
        AppTestSupport.idleUntil("the shopper's profile", () -> AppController.getInstance().user != null
                && AppController.getInstance().getDefaultAddress() != null);
        // Runs whatever was posted to the main looper after the login, so every test starts from a
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theProfileShowsTheListsAndTheDialogCreatesOne() {
        WishlistsFragment lists = openWishLists();
        List<String> rows = AppTestSupport.texts(lists.recyclerView);
        // The exact order is asserted: each list's name, description, date and count label,
        // Birthday before Kitchen.
        assertEquals(List.of("Birthday", "Ideas for my birthday", "2024-03-05", "Wish List: 1",
                "Kitchen", "For the new flat", "2024-04-18", "Wish List: 2"), rows);

        // Both fields empty: refused, the dialog stays. Cancel closes it without a request.
        lists.addButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnSubmit).performClick();
        // Submitting with both fields empty must leave the dialog open.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());

        lists.addButton.performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((TextView) create.findViewById(R.id.etName)).setText("Gadgets");
        ((TextView) create.findViewById(R.id.etDescription)).setText("Things to try");
        create.findViewById(R.id.btnSubmit).performClick();
        assertFalse(create.isShowing());
        AppTestSupport.idleUntil("the new list", () -> AppTestSupport.texts(lists.recyclerView).contains("Gadgets"));
        assertTrue(AppTestSupport.texts(lists.recyclerView).containsAll(List.of("Things to try", "Wish List: 3")));
        // Exactly one POST, so the earlier cancelled dialog sent nothing.
        assertEquals(1, server.requests().stream().filter(("POST " + API + "/wishlist")::equals).count());
        assertTrue(standIn("/wishlist/@self").contains("\"descriptionName\":\"Gadgets\""));
    }

    @Test
    public void aSwipedListIsDeletedOnlyAfterYes() {
        WishlistsFragment lists = openWishLists();
        // Row 1 is Kitchen, going by the order asserted in the previous test.
        swipe(lists.recyclerView, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this wish list?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The negative button declines; idling lets the dismissal run before the dialog and the
        // list are checked.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertTrue(AppTestSupport.texts(lists.recyclerView).contains("Kitchen"));
        assertTrue(standIn("/wishlist/@self").contains("Kitchen"));

        // Loads are counted before the confirmed swipe so the wait below needs exactly one more
        // reload.
        long loads = server.requests().stream().filter(("GET " + API + "/wishlist/@self")::equals).count();
        swipe(lists.recyclerView, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil("the list reloaded", () -> server.requests().stream().filter(("GET " + API + "/wishlist/@self")::equals).count() == loads + 1
                && !AppTestSupport.texts(lists.recyclerView).contains("Kitchen"));
        // The delete targets a numeric list id, matched as a whole-line regex.
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("DELETE " + API + "/wishlist/\\d+")));
        assertFalse(standIn("/wishlist/@self").contains("Kitchen"));
        assertTrue(AppTestSupport.texts(lists.recyclerView).contains("Birthday"));
    }

    @Test
    public void theProductPageAddsTheProductWithItsQuantityToTheTappedList() {
        View[] tile = new View[1];
        View landing = home.findViewById(R.id.landing_list);
        AppTestSupport.idleUntil("the laptop tile", () -> (tile[0] = find(landing, "20004")) != null);
        tile[0].performClick();
        // Waiting on entryId 20401 rather than on the screen type alone ensures that the laptop's
        // data has loaded before the quantity is set.
        AppTestSupport.idleUntil("the laptop's page", () -> screen() instanceof ProductDetailFragment
                && "20401".equals(((ProductDetailFragment) screen()).entryId));
        ProductDetailFragment pdp = (ProductDetailFragment) screen();
        pdp.qty.setText("2");
        pdp.wishlistButton.performClick();

        // Cast right after the tap: the chooser is expected to replace the page at once, while its
        // rows load later.
        WishlistsFragment chooser = (WishlistsFragment) screen();
        AppTestSupport.idleUntil("the lists to choose from", () -> AppTestSupport.texts(chooser.recyclerView).contains("Kitchen"));
        assertTrue(AppTestSupport.texts(chooser.recyclerView).contains("Add to this list"));
        // Child 1 is Kitchen, as the toast naming that list confirms.
        chooser.recyclerView.getChildAt(1).performClick();
        AppTestSupport.idleUntil("the product page again", () -> screen() == pdp);
        assertEquals("The item was added to your wish list. Kitchen", ShadowToast.getTextOfLatestToast());
        // The list id comes from the chooser's own data at index 1, the row that was tapped.
        String kitchen = standIn("/wishlist/" + chooser.wishListItems.get(1).uniqueId);
        assertTrue(kitchen, kitchen.contains("\"productId\":\"20401\",\"quantityRequested\":\"2.0\""));
        assertTrue(server.requests().stream().anyMatch(r -> r.matches("PUT " + API + "/wishlist/\\d+\\?addItem=true")));
    }

    @Test
    public void oneListShowsItsItemsRemovesASwipedOneOpensAProductAndAddsToTheCart() {
        WishlistsFragment lists = openWishLists();
        lists.recyclerView.getChildAt(0).performClick();
        WishlistDetailFragment birthday = (WishlistDetailFragment) screen();
        AppTestSupport.idleUntil("both items", () -> AppTestSupport.texts(birthday.wishlistView)
                .containsAll(List.of("32-inch LED Television", "Wireless Over-Ear Headphones")));
        List<String> rows = AppTestSupport.texts(birthday.wishlistView);
        assertTrue(rows.toString(), rows.containsAll(List.of("32-inch LED Television", "HD ready television with two HDMI inputs.",
                "KD 99.000", "Qty 1", "Bluetooth headphones with 30 hours of play time.", "KD 39.000", "Qty 2")));
        // Image requests carry no API prefix, since they are plain store file paths.
        AppTestSupport.idleUntil("the rows' images", () -> server.requests().containsAll(List.of(
                "GET /wcsstore/SHOP/images/products/tv-32.png", "GET /wcsstore/SHOP/images/products/headphones.png")));

        String birthdayId = birthday.wishlistId;
        // Row order is not fixed, so the headphones' index (0 or 1) is worked out from which name
        // comes first among the texts.
        int headphones = rows.indexOf("Wireless Over-Ear Headphones") < rows.indexOf("32-inch LED Television") ? 0 : 1;
        swipe(birthday.wishlistView, headphones);
        // Two GETs of the list: the first load plus the reload after the removal.
        AppTestSupport.idleUntil("the item removed and the list reloaded", () -> server.requests().stream()
                .filter(("GET " + API + "/wishlist/" + birthdayId)::equals).count() == 2 && birthday.items.size() == 1);
        assertFalse(standIn("/wishlist/" + birthdayId).contains("20302"));
        assertFalse(AppTestSupport.texts(birthday.wishlistView).contains("Wireless Over-Ear Headphones"));

        // Tapping the name opens the television's page, whose entryId is 20101.
        birthday.wishlistView.getChildAt(0).findViewById(R.id.wishlistItemName).performClick();
        AppTestSupport.idleUntil("the television's page", () -> screen() instanceof ProductDetailFragment
                && "20101".equals(((ProductDetailFragment) screen()).entryId));
        home.onBackPressed();
        // Back may rebuild the list screen, so the wait is on the fresh fragment's rows.
        WishlistDetailFragment again = (WishlistDetailFragment) screen();
        AppTestSupport.idleUntil("the list again", () -> again.wishlistView.getChildCount() == 1);

        again.wishlistView.getChildAt(0).findViewById(R.id.txt_addtocart).performClick();
        AppTestSupport.idleUntil("the cart", () -> screen() instanceof CartFragment);
        String cart = standIn("/cart/@self");
        assertTrue(cart, cart.contains("\"productId\":\"20101\"") && cart.contains("\"quantity\":\"1.0\""));
    }

    @Test
    public void answersArrivingAfterLeavingAListAreIgnored() {
        WishlistsFragment lists = openWishLists();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.add(r.getUrl()));
        // A product lookup of the list is answered on Volley's retry, after the user went back.
        server.stallNext("GET", API + "/productview/byId/20101", 1);
        lists.recyclerView.getChildAt(0).performClick();
        AppTestSupport.idleUntil("the lookup", () -> server.requests().contains("GET " + API + "/productview/byId/20101"));
        // Back is pressed only after the lookup has been sent, so its answer arrives with the list
        // already left.
        home.onBackPressed();
        AppTestSupport.idleUntil("the lookup's answer", () -> answered.stream().anyMatch(u -> u.endsWith("/productview/byId/20101")));

        // The swiped item's delete and an item's add to cart wait for the network until the user went back.
        RecyclerView birthday = items(lists);
        leaveWhileHeld(() -> {
            // drag without swipe's idle: the wait below runs the looper until the row is gone
            // locally, while its delete request is still held.
            drag(birthday, 0);
            AppTestSupport.idleUntil("the swiped item gone", () -> birthday.getAdapter().getItemCount() == 1);
        }, ".*/wishlist/\\d+\\?itemId=.*");
        RecyclerView again = items(lists);
        leaveWhileHeld(() -> again.getChildAt(0).findViewById(R.id.txt_addtocart).performClick(), ".*/10001/cart");
    }

    @Test
    public void aListRecreatedByTheSystemLoadsItsOwnItems() {
        // As in the product test, a controller is built so that recreate is possible, and home
        // follows it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
        home = controller.get();
        items(openWishLists());
        String birthday = ((WishlistDetailFragment) screen()).wishlistId;
        controller.recreate(); // the restored list loads, then the new screen's first resume goes home
        // Two GETs of the same list id: the first load and the one made by the restored screen.
        AppTestSupport.idleUntil("the restored list's request", () -> server.requests().stream()
                .filter(("GET " + API + "/wishlist/" + birthday)::equals).count() == 2);
    }

    /** Acts on the list shown while the app's requests wait for the network, goes back, then lets them go and waits for the answer. */
    private void leaveWhileHeld(Runnable act, String url) {
        // While the queue is stopped, requests that act makes stay queued. The back happens before
        // start, so their answers arrive only after the list has been left. url is a regex matched
        // against the whole URL.
        AppController.getInstance().getRequestQueue().stop();
        act.run();
        home.onBackPressed();
        AppController.getInstance().getRequestQueue().start();
        AppTestSupport.idleUntil("the answer", () -> answered.stream().anyMatch(u -> u.matches(url)));
        // The late answer must not have moved the app off the lists screen.
        assertTrue(screen() instanceof WishlistsFragment);
    }

    /** Opens the first list and waits for its two items. */
    private RecyclerView items(WishlistsFragment lists) {
        lists.recyclerView.getChildAt(0).performClick();
        AppTestSupport.idleUntil("both items", () -> screen() instanceof WishlistDetailFragment
                && ((WishlistDetailFragment) screen()).wishlistView.getChildCount() == 2);
        return ((WishlistDetailFragment) screen()).wishlistView;
    }

    // ---- helpers ----

    private Fragment screen() {
        return AppTestSupport.screen(home);
    }

    private Fragment openUserTab() {
        home.findViewById(R.id.home_menu_user).performClick();
        return screen();
    }

    /** User tab (the profile), then its wish list row; waits for the rows. */
    private WishlistsFragment openWishLists() {
        openUserTab().getView().findViewById(R.id.layout_wishlist).performClick();
        WishlistsFragment lists = (WishlistsFragment) screen();
        // Waits for both seeded lists to be bound as rows.
        AppTestSupport.idleUntil("the wish lists", () -> lists.recyclerView.getChildCount() == 2);
        return lists;
    }

    /** Drags a row of the list to the right, past half its width, and lets the dismiss animations run. */
    private static void swipe(RecyclerView list, int position) {
        drag(list, position);
        // Advances the main looper by two seconds so the swipe's dismiss animation and its
        // follow-up work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void drag(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // Starts 10 px inside the row's left edge at its vertical middle, moves 100 px right at
        // 100 ms, and lifts at 80% of the list width from the start, for example 10 + 0.8 × width.
        // That is past half the row for a row starting at the list's left edge.
        float x = at[0] + 10;
        float y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
    }

    private static View find(View view, String catalogId) {
        // Same search as the product test's find, with the LandingItem catalog id check built in.
        if (view.getTag() instanceof LandingItem && catalogId.equals(((LandingItem) view.getTag()).catalogId)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), catalogId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the stand-in answers the app's tokens for GET path (under the store's API). */
    private String standIn(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + API + path).openConnection();
            c.setRequestProperty("WCToken", PrefsHelper.readPref(home, "WCToken"));
            c.setRequestProperty("WCTrustedToken", PrefsHelper.readPref(home, "WCTrustedToken"));
            // A status of 400 or above is read from the error stream, so error bodies come back as
            // text instead of throwing; try-with-resources closes the stream.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
