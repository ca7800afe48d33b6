/*
 * Robolectric tests that drive HomeActivity through the cart and checkout screens while a local
 * CommerceServer answers the app's REST calls. setUp starts the server and then the app, and
 * tearDown stops the server. Each test fills the cart with direct POSTs carrying the app's saved
 * tokens, taps views, and waits with AppTestSupport.idleUntil until a screen has settled. Checks
 * compare the shown text with the server's request log, with its cart and order state read back
 * through call, and with its order list. Helpers such as openedCart, toSummary, pay and follow
 * chain the screens in the order the app requires.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.login.PaymentFragment;
import app.login2.LoginFragment;
import app.ui.PrefsHelper;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import landing.LandingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CommerceServer;

/**
 * The cart and the checkout from the Cart tab: cart edits, promotion codes, the bank box, the shipping address, the
 * order summary and the three ways to pay, against the stand-in's carts, orders and payment pages. Carts are filled
 * as the product page fills them (POST cart with the app's tokens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CheckoutTest {
    /**
     * Path prefix of every store REST call. call appends its path to it, and request-log entries
     * are compared as "METHOD " + API + path.
     */
    private static final String API = "/wcs/resources/store/10001";
    /**
     * Created fresh for each test in setUp; its request log and stored orders are what the
     * assertions read.
     */
    private CommerceServer server;
    private HomeActivity home;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        home = AppTestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cartListsItemsGiftsAndPointsAndItsEditsReachTheStandIn() {
        logIn("shopper@shop.example", "test-pass-1");
        add("20004", 1); // the laptop comes with a free kettle
        add("20002", 2);
        // Three rows: the two products plus the gift that comes with the laptop.
        CartFragment cart = openCart(3);
        // openCart already waits for the cached loyalty answers; this waits until the rows also
        // show them.
        AppTestSupport.idleUntil("the loyalty points", () -> texts(row(cart, "14-inch Laptop")).contains("Loyalty Points:25")
                && texts(row(cart, "55-inch 4K Television")).contains("Loyalty Points:34"));
        assertTrue(texts(row(cart, "14-inch Laptop")).toString(), texts(row(cart, "14-inch Laptop")).containsAll(List.of("1", "KD 259.000")));
        assertTrue(texts(row(cart, "Electric Kettle")).containsAll(List.of("1", "Free")));
        assertTrue(texts(row(cart, "55-inch 4K Television")).containsAll(List.of("2", "KD 349.000", "KD 698.000")));
        // 957 = 259 for the laptop plus 2 × 349 for the televisions; the free kettle adds nothing.
        assertEquals("KD 957.000", cart.orderTotalView.getText().toString());
        AppTestSupport.idleUntil("the product images", () -> server.requests().containsAll(List.of(
                "GET /wcsstore/SHOP/images/products/laptop-14.png", "GET /wcsstore/SHOP/images/products/kettle.png")));

        row(cart, "55-inch 4K Television").findViewById(R.id.linearQuantity).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // "3"
        // With quantity 3 the row total is 3 × 349 = 1047 and the order total is 259 + 1047 =
        // 1306. The row count check waits until the cart has been rebuilt.
        AppTestSupport.idleUntil("the new quantity", () -> row(cart, "55-inch 4K Television") != null
                && texts(row(cart, "55-inch 4K Television")).contains("KD 1047.000") && cart.productsLayout.getChildCount() == 3);
        assertEquals("KD 1306.000", cart.orderTotalView.getText().toString());
        // The server's cart must now hold the new quantity, sent as "3.0".
        assertTrue(call("GET", "/cart/@self", null).contains("\"productId\":\"20201\",\"partNumber\":\"TV-55-UHD-1\",\"quantity\":\"3.0\""));

        row(cart, "14-inch Laptop").findViewById(R.id.txt_cart_list_item_remove).performClick();
        // Removing the laptop also removes its gift, leaving one row worth 1047.
        AppTestSupport.idleUntil("the cart without the laptop and its gift", () -> cart.productsLayout.getChildCount() == 1
                && "KD 1047.000".equals(cart.orderTotalView.getText().toString()));
        assertEquals("The item was removed.", ShadowToast.getTextOfLatestToast());

        row(cart, "55-inch 4K Television").findViewById(R.id.layout_add_to_wish_list).performClick();
        // Moving the item to a wish list first deletes it from the cart, which empties the
        // server's cart.
        AppTestSupport.idleUntil("the wish list chooser", () -> screen() instanceof WishlistsFragment);
        assertTrue(server.requests().contains("PUT " + API + "/cart/@self/delete_order_item"));
        assertTrue(call("GET", "/cart/@self", null).contains("CART_NOT_FOUND"));

        home.findViewById(R.id.home_menu_cart).performClick();
        // Reopening the Cart tab must then show the empty-cart layout.
        AppTestSupport.idleUntil("the empty cart", () -> screen() instanceof CartFragment && ((CartFragment) screen()).emptyCartLayout != null
                && ((CartFragment) screen()).emptyCartLayout.isShown());
        assertTrue(texts(screen().getView()).contains("Your cart is empty."));
    }

    @Test
    public void aKnownPromotionCodeLowersTheTotalAndShowsItsDescriptionAnUnknownOneIsRefused() {
        add("20002", 1);
        CartFragment cart = openCart(1);
        // An unknown code is refused with a message dialog, and no total changes.
        cart.promotionInput.setText("NOSUCHCODE");
        cart.getView().findViewById(R.id.btn_promotion).performClick();
        assertEquals("The promotion code NOSUCHCODE is not valid.", message());

        cart.promotionInput.setText("SAVE10");
        cart.getView().findViewById(R.id.btn_promotion).performClick();
        // SAVE10 takes 10% of 349, giving a discount of 34.900, a total of 314.100 and one
        // promotion row.
        AppTestSupport.idleUntil("the lower total", () -> "KD 314.100".equals(cart.orderTotalView.getText().toString())
                && cart.promotionsLayout.getChildCount() == 1);
        assertEquals("KD -34.900", cart.discountView.getText().toString());
        assertEquals("SAVE10", ((TextView) cart.promotionsLayout.findViewById(R.id.txtCouponCode)).getText().toString());
        cart.promotionsLayout.findViewById(R.id.imgCouponInformation).performClick();
        assertEquals("10% off all products in your cart.", message());

        // Removing the code sends a DELETE for it and restores 349.000; the server's cart then has
        // no promotionCode.
        cart.promotionsLayout.findViewById(R.id.txtCouponRemove).performClick();
        AppTestSupport.idleUntil("the total without the code", () -> "KD 349.000".equals(cart.orderTotalView.getText().toString()));
        assertTrue(server.requests().contains("DELETE " + API + "/cart/@self/assigned_promotion_code/SAVE10"));
        assertFalse(call("GET", "/cart/@self", null).contains("promotionCode"));
    }

    @Test
    public void theBankBoxKeepsItsStateOnTheStandInAndLimitsPaymentToCreditCard() {
        logIn("shopper@shop.example", "test-pass-1");
        add("20008", 1);
        // Format template for the member-group endpoints: %s takes the action name, and the member
        // id is the user id the app saved in its preferences.
        String member = "/membergroupmanagement/%s?memberId=" + PrefsHelper.readPref(home, "userId");
        CartFragment cart = openCart(1);
        assertFalse(cart.burganCheckBox.isChecked());
        // Ticking the box must add the shopper to the member group on the server.
        tick(cart, 1);
        assertTrue(call("GET", String.format(member, "belongsToBBMemberGroup"), null).contains("\"result\":true"));
        assertTrue(server.requests().contains("POST " + API + String.format(member, "addToBBMemberGroup")));

        FinalCheckoutFragment summary = toSummary(openedCart(1), 1);
        // While the shopper is in the group, Credit Card is the only visible payment button.
        assertEquals(List.of("Credit Card"), shownPaymentMethods(summary));

        home.findViewById(R.id.home_menu_cart).performClick();
        CartFragment again = openedCart(1);
        // The reopened cart reads the box state back from the server.
        AppTestSupport.idleUntil("the ticked box", again.burganCheckBox::isChecked);
        tick(again, 1);
        assertTrue(call("GET", String.format(member, "belongsToBBMemberGroup"), null).contains("\"result\":false"));
        assertTrue(server.requests().contains("DELETE " + API + String.format(member, "removeFromBBMemberGroup")));
        // Unticking removes the shopper from the group, and all three payment methods show again.
        assertEquals(3, shownPaymentMethods(toSummary(openedCart(1), 1)).size());
    }

    @Test
    public void checkoutAddressShowsTheChosenAddressAndCheckoutShipsThereAndOpensTheSummary() {
        logIn("addresses@shop.example", "test-pass-2");
        add("20006", 1);
        openCart(1).checkoutButton.performClick();
        CheckoutAddressFragment address = shippingAddress("Omar Saad");
        assertTrue(texts(address.getView()).toString(), texts(address.getView()).containsAll(List.of("Flat: 12 , Floor: 5",
                "Building: Building 30 , Street: Street 8", "Block: Block 2 , Avenue: Avenue 6", "Area: Farwaniya")));
        // Counts profile loads before the broadcast, so its effect can be checked as exactly one
        // more.
        int reloads = count("GET " + API + "/person/@self");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(CheckoutAddressFragment.ADDRESS_CHANGED));
        AppTestSupport.idleUntil("the addresses reloaded", () -> count("GET " + API + "/person/@self") == reloads + 1
                && !ShadowDialog.getLatestDialog().isShowing());
        // Keeps the reload's dialog so the second broadcast below can be checked to open no new
        // one.
        Dialog reload = ShadowDialog.getLatestDialog();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(CheckoutAddressFragment.ADDRESS_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("the receiver answers one broadcast only", reload, ShadowDialog.getLatestDialog());

        address.addNewAddressLayout.performClick();
        assertTrue(screen() instanceof AddressFormFragment);
        home.onBackPressed();
        shippingAddress("Omar Saad").modifyAddressLayout.performClick();
        AddressListFragment book = (AddressListFragment) screen();
        book.addressList.getChildAt(0).findViewById(R.id.layoutAddressSelectable).performClick(); // Home, Lina
        // Selecting an address makes it primary; the test waits for its selected mark before
        // submitting.
        AppTestSupport.idleUntil("the new primary address", () -> book.addressList.getChildAt(0) != null
                && book.addressList.getChildAt(0).findViewById(R.id.imgSelectedAddress).isShown());
        book.submitButton.performClick();

        CheckoutAddressFragment chosen = shippingAddress("Lina Saad");
        chosen.checkoutButton.performClick();
        AppTestSupport.idleUntil("the order summary", () -> screen() instanceof FinalCheckoutFragment);
        String orderId = chosen.orderId; // the cart's order id
        // Checkout sends the shipping address and then a calculate request for the cart's order
        // id.
        assertTrue(server.requests().containsAll(List.of("PUT " + API + "/cart/@self/shipping_info", "POST " + API + "/cart/" + orderId + "/calculate")));
        String shipping = call("GET", "/cart/@self/shipping_info", null);
        // The shipping info on the server must name the address picked from the address book.
        assertTrue(shipping, shipping.contains("\"addressId\":\"70011\",\"nickName\":\"Home\",\"firstName\":\"Lina\""));
    }

    @Test
    public void failuresArrivingAfterTheShippingAddressOrThePaymentPageWasLeftLetCheckoutGoOn() throws IOException {
        logIn("shopper@shop.example", "test-pass-1");
        add("20008", 2);
        openCart(1).checkoutButton.performClick();
        CheckoutAddressFragment address = shippingAddress("Sam Tester");
        // The next shipping_info PUT answers 500, and the user backs out before that answer
        // arrives.
        server.failNext("PUT", API + "/cart/@self/shipping_info", 500);
        address.checkoutButton.performClick();
        home.onBackPressed();
        AppTestSupport.idleUntil("the failure", () -> !address.progressDialog.isShowing());

        // The late failure only hides the progress dialog; the cart must still open and reach the
        // summary here.
        server.succeedNextPayment();
        pay(toSummary(openedCart(1), 1), "KNET debit card");
        PaymentWebFragment page = waitFor(PaymentWebFragment.class);
        // The same for the payment page: the checkout POST fails after the page was left.
        server.failNext("POST", API + "/cart/@self/checkout", 500);
        follow(page.webView, "Pay");
        home.onBackPressed();
        AppTestSupport.idleUntil("the failure", () -> !page.loadingDialog.isShowing());
        // No order may exist after the failed checkout.
        assertTrue(server.orders(PrefsHelper.readPref(home, "userId")).isEmpty());
    }

    @Test
    public void orderSummaryShowsAddressItemsWithEachAndTotalPricesTotalsAndPaymentMethods() {
        // Products and quantities alternate: two of 20008 and one of 20006, giving two rows.
        FinalCheckoutFragment summary = summaryOf(new String[] {"20008", "2", "20006", "1"}, 2);
        // The address details stay collapsed until View more is tapped.
        assertFalse(texts(summary.getView()).contains("Sam Tester"));
        summary.viewMoreText.performClick();
        assertTrue(texts(summary.getView()).toString(), texts(summary.getView()).containsAll(List.of("Sam Tester",
                "Building: Building 12 , Street: Street 5", "Area: Hawalli", "KD 73.000", "KD 2.000", "KD 0.000", "KD 75.000",
                "Pay Now KD 75.000")));
        View kettle = itemRow(summary, "Electric Kettle");
        // The row shows its each price 12.000, its quantity 2, and their product 24.000 as the
        // total.
        assertEquals("12.000", ((TextView) kettle.findViewById(R.id.txt_cart_list_item_each)).getText().toString());
        assertEquals("24.000", ((TextView) kettle.findViewById(R.id.txt_cart_list_item_total)).getText().toString());
        assertEquals("2", ((TextView) kettle.findViewById(R.id.txt_cart_list_item_quantity)).getText().toString());
        assertEquals(List.of("Cash on delivery", "KNET debit card", "Credit Card"), shownPaymentMethods(summary));
        // Paying with no method chosen only shows a toast.
        summary.payNowButton.performClick();
        assertEquals("Please select a payment method.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashOnDeliveryPlacesTheOrderAndShowsItsNumberAndDate() {
        FinalCheckoutFragment summary = summaryOf(new String[] {"20008", "2"}, 1);
        String orderId = summary.orderId;
        pay(summary, "Cash on delivery");
        complete(orderId);
        // retainAll keeps every log entry equal to one of the five requests, duplicates included,
        // so the size counts all such calls together.
        List<String> sent = new ArrayList<>(server.requests());
        sent.retainAll(List.of("DELETE " + API + "/cart/@self/payment_instruction", "POST " + API + "/cart/@self/payment_instruction",
                "PUT " + API + "/cart/@self/precheckout", "POST " + API + "/shopPayments/getPaymentUrl", "POST " + API + "/cart/@self/checkout"));
        assertEquals(5, sent.size());
        // A placed order leaves the server with no current cart.
        assertTrue(call("GET", "/cart/@self", null).contains("CART_NOT_FOUND"));
        String order = onlyOrder();
        assertTrue(order, order.contains("\"orderId\":\"" + orderId + "\"") && order.contains("\"grandTotal\":\"26.000\"")
                && order.contains("\"orderStatus\":\"I\"") && order.contains("\"payMethodId\":\"COD\""));
    }

    @Test
    public void knetPaymentPaidPlacesTheOrderAndNotPaidReturnsToTheCart() throws IOException {
        FinalCheckoutFragment summary = summaryOf(new String[] {"20008", "2"}, 1);
        String orderId = summary.orderId;
        pay(summary, "KNET debit card");
        PaymentWebFragment page = waitFor(PaymentWebFragment.class);
        // The payment page's WebViewClient must cancel certificate errors.
        assertEquals("cancel", AppTestSupport.certificateErrorAnswer(page.webView));
        follow(page.webView, "Pay"); // not paid
        // Without succeedNextPayment the server's payment fails, so the app shows a failure dialog
        // whose OK returns to the cart.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your payment failed.", String.valueOf(shadowOf(failed).getMessage()));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CartFragment cart = openedCart(1);
        // A failed payment never reaches the checkout call.
        assertFalse(server.requests().contains("POST " + API + "/cart/@self/checkout"));

        // succeedNextPayment lets the next payment through, so the same flow now completes the
        // order under the cart's order id.
        server.succeedNextPayment();
        pay(toSummary(cart, 1), "KNET debit card");
        follow(waitFor(PaymentWebFragment.class).webView, "Pay");
        complete(orderId);
        assertTrue(server.requests().containsAll(List.of("POST " + API + "/cart/@self/checkout", "POST " + API + "/shopPayments/processOnlinePayment")));
        String order = onlyOrder();
        // The captured result and a paymentId are stored with the order.
        assertTrue(order, order.contains("\"orderStatus\":\"C\"") && order.contains("{\"name\":\"result\",\"value\":\"CAPTURED\"}")
                && order.contains("{\"name\":\"paymentId\",\"value\":\"41"));
    }

    @Test
    public void creditCardPaymentAcceptedPlacesTheOrderAndDeclinedReturnsToTheCart() throws IOException {
        FinalCheckoutFragment summary = summaryOf(new String[] {"20008", "2"}, 1);
        String orderId = summary.orderId;
        pay(summary, "Credit Card");
        PaymentFragment page = waitFor(PaymentFragment.class);
        assertEquals("cancel", AppTestSupport.certificateErrorAnswer(page.webView));
        // Inventory is verified on the server before the card page is used.
        assertTrue(server.requests().contains("POST " + API + "/shopPayments/prePaymentInventoryVerification"));
        follow(page.webView, "Pay"); // declined
        // A declined card goes back to the cart with a message, after the callback handler was
        // called.
        CartFragment cart = openedCart(1);
        assertEquals("Your payment failed.", message());
        assertTrue(server.requests().contains("POST " + API + "/shopPayments/punchoutPaymentCallBackHandler"));

        server.succeedNextPayment();
        pay(toSummary(cart, 1), "Credit Card");
        follow(waitFor(PaymentFragment.class).webView, "Pay");
        complete(orderId);
        String order = onlyOrder();
        assertTrue(order, order.contains("\"orderStatus\":\"C\"") && order.contains("{\"name\":\"decision\",\"value\":\"ACCEPT\"}")
                && !order.contains("krypto"));
    }

    @Test
    public void guestCartButtonsContinueShoppingSignInAndGuestCheckout() {
        home.findViewById(R.id.home_menu_cart).performClick();
        AppTestSupport.idleUntil("the empty cart", () -> screen() instanceof CartFragment && ((CartFragment) screen()).emptyCartLayout.isShown());
        ((CartFragment) screen()).continueShoppingButton.performClick();
        AppTestSupport.idleUntil("the landing page", () -> screen() instanceof LandingFragment);
        // Continue shopping must leave an empty back stack.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        add("20008", 1);
        CartFragment cart = openCart(1);
        // A guest's cart shows the sign-in buttons instead of checkout.
        assertTrue(cart.registerLayout.isShown());
        assertFalse(cart.checkoutLayout.isShown());
        cart.guestCheckoutButton.performClick();
        AppTestSupport.idleUntil("the address form", () -> screen() instanceof AddressFormFragment);
        // Guest checkout loads the profile before showing the address form.
        assertTrue(server.requests().contains("GET " + API + "/person/@self"));
        home.onBackPressed();

        // Sign In carries the guest's cart over to the shopper's.
        openedCart(1).signInButton.performClick();
        LoginFragment login = waitFor(LoginFragment.class);
        login.usernameField.setText("shopper@shop.example");
        login.passwordField.setText("test-pass-1");
        login.loginButton.performClick();
        // After login the cart shows the checkout layout and still holds the guest's item.
        AppTestSupport.idleUntil("the shopper's cart", () -> screen() instanceof CartFragment && ((CartFragment) screen()).checkoutLayout.isShown());
        assertNotNull(row(openedCart(1), "Electric Kettle"));
    }

    // ---- helpers ----

    private Fragment screen() {
        return AppTestSupport.screen(home);
    }

    private <T extends Fragment> T waitFor(Class<T> type) {
        return AppTestSupport.waitFor(home, type);
    }

    private static List<String> texts(View view) {
        return AppTestSupport.texts(view);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Counts exact matches of one "METHOD path" entry in the server's log.
     */
    private int count(String request) {
        return (int) server.requests().stream().filter(request::equals).count();
    }

    /** Signs a stand-in shopper in from the User tab and waits for the addresses. */
    private void logIn(String logonId, String password) {
        AppTestSupport.logIn(home, logonId, password);
    }

    /** Sends a request with the app's tokens and returns the answer (or the error body). */
    private String call(String method, String path, String body) {
        try {
            // Sends the request to the local server with the WCToken and WCTrustedToken the app
            // saved, so the call acts as the app's current user or guest.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + API + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("WCToken", PrefsHelper.readPref(home, "WCToken"));
            c.setRequestProperty("WCTrustedToken", PrefsHelper.readPref(home, "WCTrustedToken"));
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Statuses of 400 and above are read from the error stream, so an answer such as
            // CART_NOT_FOUND can be checked as text instead of throwing.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An IO failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** Puts a product in the cart as the product page does. */
    private void add(String productId, int quantity) {
        // The body has the form {"orderItem":[{"productId":"20002","quantity":"2"}]}, and the
        // answer must carry an orderItemId.
        String answer = call("POST", "/cart", "{\"orderItem\":[{\"productId\":\"" + productId + "\",\"quantity\":\"" + quantity + "\"}]}");
        assertTrue(answer, answer.contains("orderItemId"));
    }

    /** The order complete screen with the order's number and today's date; its Continue goes back to the landing page. */
    private void complete(String orderId) {
        OrderCompleteFragment done = waitFor(OrderCompleteFragment.class);
        assertEquals(orderId, text(done, R.id.txtOrder));
        // The expected date is formatted as dd-MMM-yyyy with the default locale and the test's
        // clock.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(done, R.id.txtDate));
        done.continueButton.performClick();
        AppTestSupport.idleUntil("the landing page", () -> screen() instanceof LandingFragment);
        // Continue must also clear the back stack.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    private String onlyOrder() {
        List<String> orders = server.orders(PrefsHelper.readPref(home, "userId"));
        // Exactly one order must exist for the user id saved in the app's preferences.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private CartFragment openCart(int rows) {
        home.findViewById(R.id.home_menu_cart).performClick();
        return openedCart(rows);
    }

    /** The cart on screen once it shows this many rows (items and gifts), its total and each row's loyalty answer. */
    private CartFragment openedCart(int rows) {
        // All four conditions are needed: the row count and cartItems match, a total is shown, and
        // each item's parentProductId has a cached loyalty entry, so the cart has fully loaded.
        AppTestSupport.idleUntil("the cart with " + rows + " rows", () -> screen() instanceof CartFragment && screen().getView() != null
                && ((CartFragment) screen()).productsLayout.getChildCount() == rows && ((CartFragment) screen()).cartItems.size() == rows
                && ((CartFragment) screen()).orderTotalView.getText().length() > 0 && ((CartFragment) screen()).cartItems.stream()
                        .allMatch(item -> ((CartFragment) screen()).getAppController().loyaltyPointsCache.containsKey(item.parentProductId)));
        return (CartFragment) screen();
    }

    /** Taps the bank box and waits until the cart has recalculated and reloaded. */
    private void tick(CartFragment cart, int rows) {
        // The calculate count taken before the tap lets the wait require exactly one new
        // calculate.
        String calculate = "POST " + API + "/cart/" + cart.orderId + "/calculate";
        int before = count(calculate);
        cart.burganCheckBox.performClick();
        AppTestSupport.idleUntil("the recalculated cart", () -> {
            List<String> sent = server.requests();
            // The cart GET must come after the latest calculate, which lastIndexOf finds, so the
            // reload reflects the new box state.
            return count(calculate) == before + 1 && sent.subList(sent.lastIndexOf(calculate), sent.size()).contains("GET " + API + "/cart/@self");
        });
        openedCart(rows);
    }

    /**
     * Finds a cart row by its title; it returns null when none matches, which the idle conditions
     * use to keep waiting.
     */
    private static View row(CartFragment cart, String title) {
        for (int i = 0; i < cart.productsLayout.getChildCount(); i++) {
            View row = cart.productsLayout.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.txt_cart_list_item_title)).getText().toString())) return row;
        }
        return null;
    }

    private String message() {
        // Waits for HomeActivity's message dialog, reads its text, then taps OK so the next check
        // does not see the same dialog.
        AppTestSupport.idleUntil("a message", () -> home.messageDialog != null && home.messageDialog.isShowing());
        String text = String.valueOf(shadowOf(home.messageDialog).getMessage());
        home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    private CheckoutAddressFragment shippingAddress(String name) {
        // The name check waits until this person's address is shown, not an earlier one.
        AppTestSupport.idleUntil("the shipping address of " + name, () -> screen() instanceof CheckoutAddressFragment
                && ((CheckoutAddressFragment) screen()).fullNameText != null
                && name.equals(((CheckoutAddressFragment) screen()).fullNameText.getText().toString()));
        return (CheckoutAddressFragment) screen();
    }

    /** Logs the shopper in, fills the cart (product id, quantity, ...), and goes from the cart to the order summary. */
    private FinalCheckoutFragment summaryOf(String[] products, int rows) {
        logIn("shopper@shop.example", "test-pass-1");
        // products alternates ids and quantities, so the loop steps by two and needs an even
        // length.
        for (int i = 0; i < products.length; i += 2) {
            add(products[i], Integer.parseInt(products[i + 1]));
        }
        return toSummary(openCart(rows), rows);
    }

    /** Checkout from the cart, Checkout on the shipping address, and the summary with its rows and payment methods. */
    private FinalCheckoutFragment toSummary(CartFragment cart, int rows) {
        cart.checkoutButton.performClick();
        // Waits for any name before tapping Checkout, so the address has loaded first.
        AppTestSupport.idleUntil("the shipping address", () -> screen() instanceof CheckoutAddressFragment
                && ((CheckoutAddressFragment) screen()).fullNameText.getText().length() > 0);
        ((CheckoutAddressFragment) screen()).checkoutButton.performClick();
        FinalCheckoutFragment summary = waitFor(FinalCheckoutFragment.class);
        // All three payment buttons must exist before tests read which of them are visible.
        AppTestSupport.idleUntil("the summary's rows and payment methods", () -> summary.itemsContainer.getChildCount() == rows
                && summary.paymentRadioGroup.getChildCount() == 3 && summary.fullNameText.getText().length() > 0
                && summary.orderTotalText.getText().length() > 0);
        return summary;
    }

    private static View itemRow(FinalCheckoutFragment summary, String title) {
        for (int i = 0; i < summary.itemsContainer.getChildCount(); i++) {
            View row = summary.itemsContainer.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.txt_cart_list_item_title)).getText().toString())) return row;
        }
        // Unlike row, a missing title fails the test.
        throw new AssertionError("no row " + title);
    }

    private static List<String> shownPaymentMethods(FinalCheckoutFragment summary) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < summary.paymentRadioGroup.getChildCount(); i++) {
            View b = summary.paymentRadioGroup.getChildAt(i);
            // Only visible buttons count, so hidden methods drop out of the list.
            if (b.getVisibility() == View.VISIBLE) shown.add(((RadioButton) b).getText().toString());
        }
        return shown;
    }

    /** Picks a payment method on the summary and taps Pay now. */
    private void pay(FinalCheckoutFragment summary, String method) {
        for (int i = 0; i < summary.paymentRadioGroup.getChildCount(); i++) {
            RadioButton b = (RadioButton) summary.paymentRadioGroup.getChildAt(i);
            // Clicks every button whose text matches; with no match no method is chosen.
            if (method.equals(b.getText().toString())) b.performClick();
        }
        summary.payNowButton.performClick();
    }

    /** Taps a link of the stand-in's payment page and hands the page's redirect to the WebViewClient, as the WebView does. */
    private void follow(WebView web, String link) throws IOException {
        // The shadow WebView only records the URL it was given, so the page is fetched here and
        // must come from the local server.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://127.0.0.1:" + server.port() + "/"));
        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        String html;
        try (InputStream in = get.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The link text becomes part of the regex, so it must contain no regex special characters.
        // The href is resolved against the page URL after &amp; is turned back into &.
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + link + "</a>").matcher(html);
        assertTrue(html, m.find());
        URL target = new URL(new URL(page), m.group(1).replace("&amp;", "&"));
        // The client sees the link URL first, as it would on a tap.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, target.toString());
        HttpURLConnection redirect = (HttpURLConnection) target.openConnection();
        // Redirects are not followed, so the 302 Location can be handed to the client as the next
        // URL.
        redirect.setInstanceFollowRedirects(false);
        assertEquals(302, redirect.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.getHeaderField("Location"));
    }
}
