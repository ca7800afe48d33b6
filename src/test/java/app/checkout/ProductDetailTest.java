/*
 * Tests the product page under Robolectric by starting the app against a local CommerceServer and
 * tapping landing-page tiles as a user would. Each test reaches a page through open, which
 * searches the view tree for a view whose LandingItem tag carries the catalog id, clicks it, and
 * waits until the ProductDetailFragment in R.id.container shows the expected name and a stock
 * line. Assertions then read the fragment's public view fields, the intents the activity started,
 * and the request lines the server recorded. cart() reads the cart back from the server with the
 * tokens the app saved in preferences. A server is started in setUp and stopped in tearDown around
 * every test.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import app.ui.PrefsHelper;

import com.ellato.wcsandroid.AdditionalInfoActivity;
import com.ellato.wcsandroid.AppTestSupport;
import com.ellato.wcsandroid.FullImageActivity;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.Predicate;

import landing.LandingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.CommerceServer;

/** The product page, opened as a user opens it: a product tile of the landing page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ProductDetailTest {
    /**
     * Path prefix of the store's REST calls; expected request lines are built as method, space,
     * API and path, and must match the recorded lines exactly.
     */
    private static final String API = "/wcs/resources/store/10001";
    /**
     * Origin expected at the front of the image paths and share URLs that the page hands to other
     * activities.
     */
    private static final String SHOP = "https://www.shop.example";
    private CommerceServer server;
    private HomeActivity home;

    @Before
    public void setUp() {
        // The server is started before the app, so the landing page's loads have something to
        // answer them.
        server = AppTestSupport.startServer();
        home = AppTestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first, pre-order search that returns the first match (the view itself before any
     * child) or null. Only children that are laid out are visited, so RecyclerView rows that are
     * not bound cannot be found.
     */
    private static View find(View view, Predicate<View> what) {
        if (what.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Predicate<View> tile(String catalogId) {
        // Calling equals on the argument tolerates a tag whose catalogId is null; a null argument
        // would throw instead.
        return v -> v.getTag() instanceof LandingItem && catalogId.equals(((LandingItem) v.getTag()).catalogId);
    }

    /**
     * Returns null while the container holds another screen, such as the cart, or nothing, so the
     * waits can keep polling it.
     */
    private ProductDetailFragment shown() {
        Object f = home.getSupportFragmentManager().findFragmentById(R.id.container);
        return f instanceof ProductDetailFragment ? (ProductDetailFragment) f : null;
    }

    /** Taps a tile (landing row or the page's own lists) and waits until the page and its stock state show. */
    private ProductDetailFragment open(View in, String catalogId, String name) {
        // A one-element array lets the polling lambda hand back the tile it found, because a
        // lambda may only capture effectively final locals.
        View[] tile = new View[1];
        AppTestSupport.idleUntil("the tile of " + catalogId, () -> (tile[0] = find(in, tile(catalogId))) != null);
        tile[0].performClick();
        // Matching the name matters when a page is opened from another page: shown() can still
        // return the previous ProductDetailFragment for a while. A visible in-stock or
        // out-of-stock line means the availability answer has arrived.
        AppTestSupport.idleUntil("the page of " + name, () -> shown() != null && shown().pdpProductNameTxt != null
                && name.equals(shown().pdpProductNameTxt.getText().toString()) && shown().pageLayout.isShown()
                && (shown().pdpProductInStockTxt.isShown() || shown().pdpProductOutOfStockTxt.isShown()));
        return shown();
    }

    private ProductDetailFragment openFromLanding(String catalogId, String name) {
        return open(home.findViewById(R.id.landing_list), catalogId, name);
    }

    @Test
    public void showsTheProductWithPricesRibbonsStockLoyaltyAndPromotion() {
        ProductDetailFragment pdp = openFromLanding("20002", "55-inch 4K Television");
        // Loyalty points and the promotion arrive after the page itself, so they get their own
        // wait before texts are collected.
        AppTestSupport.idleUntil("loyalty points and the promotion",
                () -> pdp.loyaltyText.isShown() && pdp.promotionDesc.isShown());
        List<String> texts = AppTestSupport.texts(pdp.getView());
        // The failure message prints every collected text, so a missing price or ribbon can be
        // seen directly.
        assertTrue(texts.toString(), texts.containsAll(List.of("TV-55-UHD", "KD 349.000", "KD 339.000", "New", "Save 13%",
                "In stock", "Loyalty Points: 34", "Cash back of 10.000 KWD on this product.", "Screen size", "55 inch")));
        assertTrue(pdp.pdpProductDescTxt.getText().toString().contains("A 55-inch 4K television with built-in apps"));
        // The regular price (KD 349.000 here, with an offer of KD 339.000) must carry the
        // strike-through flag, which is tested by masking getPaintFlags.
        assertTrue((pdp.pdpProductPriceTxt.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The stock lookup uses catEntryId 20201 rather than the tile's 20002. The query must
        // match the recorded line character for character.
        assertTrue(server.requests().contains("GET " + API + "/virtualnventory/virtualnventoryavailability?catEntryId=20201&responseFormat=json&tag=Mobile"));
    }

    @Test
    public void giftAndBundleTilesShowAndTheGiftOpensItsPage() {
        ProductDetailFragment laptop = openFromLanding("20004", "14-inch Laptop");
        // Exactly one gift tile is expected for this laptop.
        AppTestSupport.idleUntil("the gift tile", () -> laptop.layoutPdpGiftPromotions.getChildCount() == 1);
        assertTrue(laptop.gift_promotion_icon.isShown());
        assertTrue(AppTestSupport.texts(laptop.getView()).toString(), AppTestSupport.texts(laptop.getView()).containsAll(
                List.of("KD 289.000", "KD 259.000", "Save 10%", "Featured", "Free Electric Kettle with this product.")));
        laptop.layoutPdpGiftPromotions.findViewById(R.id.imageView).performClick();
        // shown() != laptop keeps the wait from passing on the laptop's own page before the gift's
        // fragment replaces it.
        AppTestSupport.idleUntil("the gift's page", () -> shown() != laptop && shown() != null
                && "Electric Kettle".equals(shown().pdpProductNameTxt.getText().toString()));

        // Two backs: from the kettle's page to the laptop's page, then from there to the landing
        // page, where the bundle tile is searched next.
        home.onBackPressed();
        home.onBackPressed();
        ProductDetailFragment bundle = openFromLanding("20009", "Home Cinema Bundle");
        AppTestSupport.idleUntil("the bundle's logo and stock", () -> bundle.img_bundle_logo.isShown() && bundle.pdpProductInStockTxt.isShown());
        // Bundle tiles show shortened names; the expected text includes the trailing dots.
        AppTestSupport.idleUntil("the bundle tiles", () -> AppTestSupport.texts(bundle.relatedProductsBundleRecycler)
                .containsAll(List.of("55-inch 4K Television", "Wireless Over-Ear Head...")));
        // find returns the first cat_img in the bundle list; bundle tiles must not be clickable.
        assertTrue(!find(bundle.relatedProductsBundleRecycler, v -> v.getId() == R.id.cat_img).isClickable());
    }

    @Test
    public void thumbnailsPickTheMainImageWhichOpensThePagerAndTheDescriptionOpensItsScreen() {
        ProductDetailFragment pdp = openFromLanding("20003", "Wireless Over-Ear Headphones");
        // Two thumbnails are expected for this product.
        assertEquals(2, pdp.attributeImagesLayout.getChildCount());
        assertEquals(1, pdp.additionalInfoRows.getChildCount()); // "Best seller" once, not once per SKU
        // Tapping the second thumbnail makes its picture the main image, so the main image's tap
        // below must send the side view's path.
        pdp.attributeImagesLayout.getChildAt(1).findViewById(R.id.cat_img).performClick();
        pdp.pdpProductImageIv.performClick();
        // getNextStartedActivity removes the intent it returns, so each later call yields the next
        // started activity in order.
        Intent full = shadowOf(home).getNextStartedActivity();
        assertEquals(SHOP + "/wcsstore/SHOP/images/products/headphones-side.png", full.getStringExtra("path"));
        // The pager is built from the captured intent; its page count is expected to equal the
        // number of thumbnails.
        FullImageActivity pager = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        assertEquals(2, pager.viewPager.getAdapter().getCount());

        pdp.descriptionLayout.performClick();
        Intent description = shadowOf(home).getNextStartedActivity();
        assertEquals(AdditionalInfoActivity.class.getName(), description.getComponent().getClassName());
        // The description is passed on as raw HTML in the "data" extra.
        assertEquals("<p>Foldable wireless headphones with a built-in microphone.</p>", description.getStringExtra("data"));
        pdp.additionalInfoLayout.performClick();
        AdditionalInfoActivity info = Robolectric.buildActivity(AdditionalInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(AppTestSupport.texts(info.attributeContainer).toString(),
                AppTestSupport.texts(info.attributeContainer).containsAll(List.of("Best seller", "Best_Seller")));
    }

    @Test
    public void pickingAVariantShowsItsSkuPriceAndStockAndAddsItWithTheQuantity() {
        ProductDetailFragment pdp = openFromLanding("20005", "10-inch Tablet");
        Spinner storage = (Spinner) find(pdp.attributesContainerLl, v -> v instanceof Spinner);
        // Position 0 is a prompt, not a storage size.
        assertEquals(List.of("Select A Storage", "64 GB", "128 GB"), List.of(storage.getItemAtPosition(0),
                storage.getItemAtPosition(1), storage.getItemAtPosition(2)));
        // Choosing 128 GB must change the SKU to TB-10-128, show it as out of stock and show an
        // offer of KD139.000. Picking 64 GB afterwards checks that the page switches back rather
        // than keeping the first choice.
        storage.setSelection(2);
        AppTestSupport.idleUntil("the 128 GB SKU", () -> pdp.pdpProductSkuTxt.getText().toString().equals("TB-10-128")
                && pdp.pdpProductOutOfStockTxt.isShown());
        assertEquals("KD139.000", pdp.pdpProductPriceOfferTxt.getText().toString());
        storage.setSelection(1);
        AppTestSupport.idleUntil("the 64 GB SKU", () -> pdp.pdpProductSkuTxt.getText().toString().equals("TB-10-64")
                && pdp.pdpProductInStockTxt.isShown());
        assertEquals("KD119.000", pdp.pdpProductPriceOfferTxt.getText().toString());

        // The quantity typed as "2" is stored in the cart as "2.0", and the product is the entry
        // id 20501 of the SKU picked last.
        pdp.qty.setText("2");
        pdp.addtocartBtn.performClick();
        AppTestSupport.idleUntil("the cart", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CartFragment);
        assertTrue(cart().contains("\"productId\":\"20501\"") && cart().contains("\"quantity\":\"2.0\""));

        // The cart's row opens the page for its SKU and quantity; adding there adds that SKU again.
        CartFragment cartScreen = (CartFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        View[] title = new View[1];
        AppTestSupport.idleUntil("the cart's row", () -> (title[0] = find(cartScreen.getView(), v -> v.getId() == R.id.txt_cart_list_item_title)) != null);
        // The cart row reopens the tablet's page; shown() != pdp ensures that a new fragment, not
        // the earlier page, is being awaited.
        title[0].performClick();
        AppTestSupport.idleUntil("the tablet's page", () -> shown() != null && shown() != pdp && shown().pageLayout.isShown()
                && shown().pdpProductInStockTxt.isShown());
        // Adding with the reopened page's quantity of 2 brings the same line to 2 + 2 = 4.0, and
        // no 20502 entry may appear.
        shown().addtocartBtn.performClick();
        AppTestSupport.idleUntil("the cart again", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CartFragment
                && cart().contains("\"quantity\":\"4.0\""));
        assertTrue(cart().contains("\"productId\":\"20501\"") && !cart().contains("20502"));
    }

    @Test
    public void aPageRecreatedByTheSystemLoadsItsOwnProduct() {
        // Builds its own controller so that recreate can be called; home is replaced because the
        // setUp activity is not the one recreated.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
        home = controller.get();
        openFromLanding("20003", "Wireless Over-Ear Headphones");
        controller.recreate(); // the restored page loads, then the new screen's first resume goes home
        // Two loyalty requests for 20003 are expected: one from the first opening and one from the
        // restored page.
        AppTestSupport.idleUntil("the restored page's requests", () -> server.requests().stream()
                .filter(r -> r.endsWith("/loyaltyPoints/getLoyaltyPoints?catentryId=20003")).count() == 2);
        // Any request containing "null" would mean the restored page lost the ids it loads with.
        assertFalse(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("null")));
    }

    @Test
    public void aProductWithOnlyAnOfferPriceShowsItAndItsShortPromotion() {
        ProductDetailFragment pdp = openFromLanding("20007", "Cordless Vacuum Cleaner");
        AppTestSupport.idleUntil("the promotion", () -> pdp.promotionDesc.isShown());
        assertEquals("Free wall mount", pdp.promotionDesc.getText().toString());
        assertTrue(pdp.pdpProductPriceOfferTxt.isShown());
        // With no separate list price, the offer view alone shows the price.
        assertEquals("KD 89.000", pdp.pdpProductPriceOfferTxt.getText().toString());
    }

    @Test
    public void relatedProductsComeFromTheMerchandisingSpotAndOpenTheirPage() {
        ProductDetailFragment pdp = openFromLanding("20001", "32-inch LED Television");
        AppTestSupport.idleUntil("the related products", () -> AppTestSupport.texts(pdp.relatedProductsRecycler)
                .containsAll(List.of("55-inch 4K Television", "Home Cinema Bundle")));
        assertTrue(pdp.relatedProductsTextView.isShown());
        // Set only after the first page's spot has answered, so only the next page's request for
        // this spot gets a 500.
        server.failNext("GET", API + "/espot/MerchandiseAssociationEmspot/category/10011", 500);
        // Opens from the page's own related list instead of the landing list.
        ProductDetailFragment next = open(pdp.relatedProductsRecycler, "20002", "55-inch 4K Television");
        // The spot fails for the next page: its related section goes away, the page stays.
        AppTestSupport.idleUntil("the related section to hide", () -> !next.relatedProductsTextView.isShown());
        assertTrue(next.pdpProductPriceOfferTxt.isShown());
    }

    @Test
    public void shareSendsTheShopsUrlOnceFetched() {
        String url = SHOP + "/webapp/wcs/stores/servlet/ProductDisplay?productId=20001&storeId=10001&catalogId=10101&langId=-1";
        for (int i = 0; i < 2; i++) { // the second opening takes the URL from the cache
            ProductDetailFragment pdp = openFromLanding("20001", "32-inch LED Television");
            // Sharing is tried only after shareUrl is set, since the chooser carries that URL.
            AppTestSupport.idleUntil("the share URL", () -> pdp.shareUrl != null);
            pdp.imageViewShareBtn.performClick();
            Intent chooser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
            // The chooser is only a recorded intent, so back returns to the page.
            home.onBackPressed(); // back from the chooser keeps the page
            assertTrue(pdp.isResumed());
            // The second back returns to the landing list, so the next loop opens the page again
            // from its tile.
            home.onBackPressed();
        }
        // Two openings but one share URL request, which the second opening's cache hit accounts
        // for.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("/bestShare/getShareUrl")).count());
    }

    @Test
    public void addToCartOpensTheCartWithTheProduct() {
        ProductDetailFragment pdp = openFromLanding("20001", "32-inch LED Television");
        pdp.addtocartBtn.performClick();
        AppTestSupport.idleUntil("the cart", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CartFragment);
        assertTrue(server.requests().contains("POST " + API + "/cart"));
        // Default quantity 1 reaches the cart as "1.0"; 20101 is the entry id the cart holds for
        // catalog id 20001.
        assertTrue(cart().contains("\"productId\":\"20101\"") && cart().contains("\"quantity\":\"1.0\""));
        View cart = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        AppTestSupport.idleUntil("the cart's total", () -> AppTestSupport.texts(cart).contains("KD 99.000"));
    }

    @Test
    public void wishListNeedsALoginThenOpensTheListChooserWithTheProduct() {
        ProductDetailFragment pdp = openFromLanding("20001", "32-inch LED Television");
        pdp.wishlistButton.performClick();
        // Without a login, the tap only shows a toast and the page stays in place.
        assertEquals("Please log in to use wish lists.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() == pdp);

        // Back to the landing page before logging in; the page is then reopened so that it is
        // built in the logged-in state.
        home.onBackPressed();
        home.loginAndGoHome("shopper@shop.example", "test-pass-1", false);
        AppTestSupport.idleUntil("the login", () -> ((AppController) home.getApplication()).isLoggedIn());
        ProductDetailFragment again = openFromLanding("20001", "32-inch LED Television");
        // The typed quantity is handed to the list chooser as the string "3", together with entry
        // id 20101.
        again.qty.setText("3");
        again.wishlistButton.performClick();
        AppTestSupport.idleUntil("the wish-list chooser", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WishlistsFragment);
        Object chooser = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("20101", ((WishlistsFragment) chooser).productId);
        assertEquals("3", ((WishlistsFragment) chooser).quantity);
    }

    /** The stand-in's cart of the app's user, as cart/@self answers it. */
    private String cart() {
        // The app's saved tokens make the server answer with this user's cart. An HTTP error
        // status makes getInputStream throw, and the catch turns that into a test failure.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + API + "/cart/@self").openConnection();
            c.setRequestProperty("WCToken", PrefsHelper.readPref(home, "WCToken"));
            c.setRequestProperty("WCTrustedToken", PrefsHelper.readPref(home, "WCTrustedToken"));
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
