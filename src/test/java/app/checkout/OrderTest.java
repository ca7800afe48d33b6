/*
 * Drives the app under Robolectric against a local CommerceServer to check the order history and
 * order detail screens. Each test starts the server and the home activity, then signs the shopper
 * in. placeOrder posts cart lines straight over HTTP with the app's saved tokens, then clicks
 * through the cart, address and summary screens to place an order. The server's recorded requests
 * and stored orders show what the app asked for, while view texts and colors show what it
 * displays. Helpers wait through AppTestSupport.idleUntil and waitFor, so assertions run only
 * after the awaited view state is reached.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.PrefsHelper;
import app.util.OrderStatusHelper;

import com.ellato.wcsandroid.AppTestSupport;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CommerceServer;

/**
 * The order history from the profile and the order detail, from a history row and from "View order" on the order
 * complete screen, against the orders the stand-in keeps. Orders are placed through the app's cart and checkout
 * (cash on delivery), after the cart is filled as the product page fills it (POST cart with the app's tokens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrderTest {
    /**
     * Base path that call prepends to each request path; the expected request strings in the tests
     * are built from it too.
     */
    private static final String API = "/wcs/resources/store/10001";
    private CommerceServer server;
    private HomeActivity home;

    @Before
    public void setUp() {
        // Order matters here: logIn runs last, once both the server and the activity exist.
        server = AppTestSupport.startServer();
        home = AppTestSupport.startApp();
        logIn();
    }

    @After
    public void tearDown() {
        // Pairs with startServer in setUp, so each test gets the server from its own setUp.
        server.stop();
    }

    @Test
    public void historyFromTheProfileListsTheOrdersWithoutCancelledOnesAndARowOpensItsDetail() {
        // The numbers are the ones the order complete screen showed. Three orders give one row per
        // case: a shipped one, a cancelled one and one left at its initial status.
        String shipped = placeOrder("20008", "2");   // 24.000 + 2.000 shipping
        String cancelled = placeOrder("20008", "1");
        String submitted = placeOrder("20006", "1"); // 49.000 + 2.000 shipping
        // Statuses change on the server after placing. The third order keeps its initial status,
        // which shows as Submitted and is colored as code "I" below.
        server.setOrderStatus(shipped, "S");
        server.setOrderStatus(cancelled, "X");

        // A failure that arrives after the user went back from the history leaves the app running.
        server.failNext("GET", API + "/order/@history", 500);
        home.findViewById(R.id.home_menu_user).performClick();
        waitFor(MyProfileFragment.class).getView().findViewById(R.id.layout_orderhistory).performClick();
        home.getSupportFragmentManager().executePendingTransactions(); // the history has asked the stand-in
        // Going back while the failing history request is still pending; the reopened history
        // below must still load normally.
        home.onBackPressed();

        OrderHistoryFragment history = openHistory();
        // Two rows are expected: the submitted and shipped orders, with the cancelled one left
        // out.
        AppTestSupport.idleUntil("the order rows", () -> history.recyclerView.getChildCount() == 2);
        assertTrue(server.requests().contains("GET " + API + "/order/@history"));
        // Orders placed during the test carry the current date, so the expected date is computed
        // rather than fixed.
        String today = today("d-MMM-yy");
        // The newest order comes first: submitted was placed last, so it is row 0. Its total
        // includes shipping, 49.000 + 2.000 = 51.000.
        assertEquals(List.of(submitted, today, "Submitted", "51.000"), AppTestSupport.texts(history.recyclerView.getChildAt(0)));
        assertEquals(List.of(shipped, today, "Shipped", "26.000"), AppTestSupport.texts(history.recyclerView.getChildAt(1)));
        assertEquals(OrderStatusHelper.getStatusColor("I"), statusColor(history.recyclerView.getChildAt(0)));
        assertEquals(OrderStatusHelper.getStatusColor("S"), statusColor(history.recyclerView.getChildAt(1)));
        // Checks every text of the whole list, not just the two rows.
        assertFalse(AppTestSupport.texts(history.recyclerView).contains(cancelled));

        // Row 1 is the shipped order, so its detail must show Shipped and 26.000.
        history.recyclerView.getChildAt(1).performClick();
        OrderDetailFragment detail = openedDetail();
        assertEquals(shipped, detail.orderNumberView.getText().toString());
        assertEquals("Shipped", detail.statusView.getText().toString());
        assertEquals("26.000", detail.grandTotalView.getText().toString());
    }

    @Test
    public void viewOrderOnTheOrderCompleteScreenShowsTheOrderWithItsProductsTotalsAddressAndPayment() {
        // Arguments come in pairs of product id then quantity: two 20008 items and one 20006 item
        // make two cart rows.
        String orderId = placeOrder("20008", "2", "20006", "1");
        ((OrderCompleteFragment) screen()).viewOrderButton.performClick();
        OrderDetailFragment detail = openedDetail();
        // The detail fetches the product views for both items in one request, in cart order.
        assertTrue(server.requests().contains("GET " + API + "/productview/byIds?id=20801&id=20601"));
        List<String> texts = AppTestSupport.texts(detail.getView());
        String today = today("d-MMM-yy");
        // The date is expected twice, once with a leading space.
        assertTrue(texts.toString(), texts.containsAll(List.of(orderId, today, " " + today, "Submitted",
                "Electric Kettle", "1.7-litre electric kettle.", "Qty 2", "Stand Mixer", "Stand mixer with a 5-litre bowl.", "Qty 1",
                "Sam Tester", "Mobile: 51234567", "Flat: 7 , Floor: 2", "Building: Building 12 , Street: Street 5",
                "Block: Block 3 , Avenue: Avenue 2", "Area: Hawalli", "KW", "Email: shopper@shop.example", "Cash on delivery")));
        // Product subtotal 24.000 for the two kettles plus 49.000 for the mixer gives 73.000. One
        // 2.000 shipping charge makes the 75.000 grand total.
        assertEquals("73.000", detail.productPriceView.getText().toString());
        assertEquals("2.000", detail.shippingChargeView.getText().toString());
        assertEquals("0.000", detail.adjustmentView.getText().toString());
        assertEquals("0.000", detail.salesTaxView.getText().toString());
        assertEquals("75.000", detail.grandTotalView.getText().toString());
        // Images load after the texts, so the test waits for their requests to reach the server.
        AppTestSupport.idleUntil("the product images", () -> server.requests().containsAll(List.of(
                "GET /wcsstore/SHOP/images/products/kettle.png", "GET /wcsstore/SHOP/images/products/mixer.png")));
    }

    @Test
    public void anOrderBilledToAnAddressOfTwoLinesShowsItsBilling() {
        // Gives the shopper's contact two address lines before ordering, so the order is billed to
        // that address.
        call("PUT", "/person/@self/contact/shopper@shop.example", "{\"addressLine\":[\"Street 5\",\"Block 3/Avenue 2\"]}");
        placeOrder("20008", "1");
        ((OrderCompleteFragment) screen()).viewOrderButton.performClick();
        String billing = openedDetail().billingInfoView.getText().toString();
        // The two address lines appear joined with no separator between them.
        assertTrue(billing, billing.startsWith("Sam Tester\nStreet 5Block 3/Avenue 2\n"));
    }

    @Test
    public void aFailedOrderDetailRequestShowsTheErrorAndTheScreenStaysUsable() {
        String orderId = placeOrder("20008", "1");
        // Makes the next GET of this order's detail answer 500.
        server.failNext("GET", API + "/order/" + orderId, 500);
        ((OrderCompleteFragment) screen()).viewOrderButton.performClick();
        AppTestSupport.idleUntil("the error", () -> home.messageDialog != null && home.messageDialog.isShowing());
        // The dialog shows the message carried by the server's failure answer.
        assertEquals("Failure asked for by the test.", String.valueOf(shadowOf(home.messageDialog).getMessage()));
        home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OrderDetailFragment failed = (OrderDetailFragment) screen();
        // After the failure, the loading dialog is gone, yet the order number still shows.
        assertFalse(failed.loadingDialog.isShowing());
        assertEquals(orderId, failed.orderNumberView.getText().toString());

        // Back on the order complete screen the retry loads normally: one kettle is 12.000 (half
        // of 24.000), plus 2.000 shipping gives 14.000.
        home.onBackPressed();
        ((OrderCompleteFragment) screen()).viewOrderButton.performClick();
        assertEquals("14.000", openedDetail().grandTotalView.getText().toString());
    }

    // ---- helpers ----

    private Fragment screen() {
        return AppTestSupport.screen(home);
    }

    private <T extends Fragment> T waitFor(Class<T> type) {
        return AppTestSupport.waitFor(home, type);
    }

    private static String today(String pattern) {
        // Locale.ENGLISH keeps month abbreviations in English whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC")); // the stand-in's dates are UTC
        return format.format(new Date());
    }

    private static int statusColor(View row) {
        // Reads the text color of the row's status view, which the tests compare with
        // OrderStatusHelper's color for a status code.
        return ((TextView) row.findViewById(R.id.order_status)).getCurrentTextColor();
    }

    /** Signs the stand-in's shopper in from the User tab. */
    private void logIn() {
        // Signs in with the account the server knows; call later reads the tokens this sign-in
        // stores in prefs.
        AppTestSupport.logIn(home, "shopper@shop.example", "test-pass-1");
    }

    /** User tab, then the order history row of the profile. */
    private OrderHistoryFragment openHistory() {
        home.findViewById(R.id.home_menu_user).performClick();
        waitFor(MyProfileFragment.class).getView().findViewById(R.id.layout_orderhistory).performClick();
        return waitFor(OrderHistoryFragment.class);
    }

    /** The order detail once its products are listed. */
    private OrderDetailFragment openedDetail() {
        // Waits until the adapter exists and loading has ended, then runs queued main-looper work
        // so the detail views are filled before the caller reads them.
        OrderDetailFragment detail = waitFor(OrderDetailFragment.class);
        AppTestSupport.idleUntil("the order's products", () -> detail.productAdapter != null && !detail.loadingDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * Fills the cart (product id, quantity, ...), checks out from the Cart tab to the default address and pays cash on
     * delivery; returns the number the order complete screen shows.
     */
    private String placeOrder(String... products) {
        // Walks the arguments two at a time; an odd count makes products[i + 1] throw.
        for (int i = 0; i < products.length; i += 2) {
            String answer = call("POST", "/cart", "{\"orderItem\":[{\"productId\":\"" + products[i] + "\",\"quantity\":\"" + products[i + 1] + "\"}]}");
            // Each POST must answer with an order item; the answer is the failure message.
            assertTrue(answer, answer.contains("orderItemId"));
        }
        // Expects one cart row per id and quantity pair.
        int rows = products.length / 2;
        home.findViewById(R.id.home_menu_cart).performClick();
        // The cart counts as ready only when its rows, its item list and its order total all
        // agree.
        AppTestSupport.idleUntil("the cart", () -> screen() instanceof CartFragment && screen().getView() != null
                && ((CartFragment) screen()).productsLayout.getChildCount() == rows && ((CartFragment) screen()).cartItems.size() == rows
                && ((CartFragment) screen()).orderTotalView.getText().length() > 0);
        ((CartFragment) screen()).checkoutButton.performClick();
        AppTestSupport.idleUntil("the shipping address", () -> screen() instanceof CheckoutAddressFragment
                && ((CheckoutAddressFragment) screen()).fullNameText.getText().length() > 0);
        ((CheckoutAddressFragment) screen()).checkoutButton.performClick();
        FinalCheckoutFragment summary = waitFor(FinalCheckoutFragment.class);
        // Waits for the address, one item row per cart line, all three payment methods and the
        // total before choosing a payment.
        AppTestSupport.idleUntil("the address, items and payment methods", () -> summary.itemsContainer.getChildCount() == rows
                && summary.paymentRadioGroup.getChildCount() == 3 && summary.fullNameText.getText().length() > 0
                && summary.orderTotalText.getText().length() > 0);
        // Clicks the radio labelled Cash on delivery; if no radio has that label, none is clicked.
        for (int i = 0; i < summary.paymentRadioGroup.getChildCount(); i++) {
            RadioButton b = (RadioButton) summary.paymentRadioGroup.getChildAt(i);
            if ("Cash on delivery".equals(b.getText().toString())) b.performClick();
        }
        summary.payNowButton.performClick();
        OrderCompleteFragment done = waitFor(OrderCompleteFragment.class);
        // Looks up the stored orders of the user id the app saved in prefs; the last one is the
        // newest.
        List<String> orders = new ArrayList<>(server.orders(PrefsHelper.readPref(home, "userId")));
        String number = ((TextView) done.getView().findViewById(R.id.txtOrder)).getText().toString();
        // The number on the complete screen must match the newest stored order.
        assertTrue(orders.get(orders.size() - 1).contains("\"orderId\":\"" + number + "\""));
        return number;
    }

    /** Sends a request with the app's tokens, as the app's product page does, and returns the answer. */
    private String call(String method, String path, String body) {
        try {
            // Requests go to the server's local port under the same base path the app uses.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + API + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("WCToken", PrefsHelper.readPref(home, "WCToken"));
            c.setRequestProperty("WCTrustedToken", PrefsHelper.readPref(home, "WCTrustedToken"));
            c.setRequestProperty("Content-Type", "application/json");
            // Output is enabled on every call, so a body is always written, whatever the method.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above is read from the error stream, so a failing answer comes
            // back as text instead of throwing.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Turns network failures into assertion failures, so the test fails rather than
            // needing checked exceptions.
            throw new AssertionError(e);
        }
    }
}
