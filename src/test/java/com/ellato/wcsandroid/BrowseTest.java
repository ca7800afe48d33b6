/*
 * Drives HomeActivity's product lists through the taps a shopper makes (drawer sub-categories, the
 * search screen, chips, the sort dialog, the filter dialog and the wish-list heart) against a
 * CommerceServer that each test starts anew. Each test checks both the rows drawn and the exact
 * request lines the server recorded. The helpers at the bottom reach a list
 * (openFromDrawerUnloaded, openFromDrawer, search), read its rows (names lays out the RecyclerView
 * first), and find chips, filter values or the last matching request. Every wait runs through
 * AppTestSupport.idleUntil, so the main looper has delivered the network answers before anything
 * is asserted.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.checkout.FilterFragment;
import app.checkout.ProductDetailFragment;
import app.checkout.ProductListFragment;
import app.checkout.SearchFragment;
import app.checkout.WishlistsFragment;
import app.login2.LoginFragment;
import app.util.DialogUtils;

import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CommerceServer;

/** Product lists from the drawer and from a search: rows, grid/list, chips, sort, filter, promotions, wish-list heart, errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BrowseTest {
    /**
     * Method, a space and path of every product-list request; tests add the query string and
     * compare it against server.requests() by equality or startsWith, so the order of the query
     * parameters matters.
     */
    private static final String LIST = "GET /wcs/resources/store/10001/sitecontent/bySearchTermCustom";
    /**
     * Rows of the "inch" search in relevance order: the first expected result, the expected list
     * for orderBy=0 in the sort test, and the list the filter's Clear must restore.
     */
    private static final List<String> INCH = List.of("32-inch LED Television", "55-inch 4K Television", "14-inch Laptop",
            "10-inch Tablet", "Home Cinema Bundle");
    /**
     * Started in setUp and stopped in tearDown, so a test only ever sees the requests it made
     * itself.
     */
    private CommerceServer server;

    @Before
    public void setUp() {
        // Before the app starts, so the override preference already names this server's port when
        // the first request is built.
        server = AppTestSupport.startServer();
        // Cleared because retryDialog waits for this static field to hold a showing dialog, and
        // one left over would end that wait at once.
        DialogUtils.alertDialog = null;
    }

    @After
    public void tearDown() {
        // The next setUp starts a new server and writes its port into the override preference
        // again.
        server.stop();
    }

    @Test
    public void categoryAndSearchListsShowTheStandInsProductsInGridOrList() {
        HomeActivity home = AppTestSupport.startApp();
        // First drawer group, first child; the asserted request shows it lists categoryId=10011
        // with the wildcard key and a page size of 1000.
        ProductListFragment tvs = openFromDrawer(home, 0, 0);
        assertTrue(server.requests().contains(LIST + "?searchKey=*&categoryId=10011&pageNumber=1&pageSize=1000&searchType=1000"));
        assertEquals(List.of("32-inch LED Television", "55-inch 4K Television", "Home Cinema Bundle"), names(tvs));
        List<String> texts = AppTestSupport.texts(tvs.recyclerView);
        assertTrue(texts.toString(), texts.containsAll(List.of("Sale", "Save 23%", "KD 129.000", "KD 99.000", "New", "KD 349.000")));
        // Rows start in grid mode with two columns, and the grid row shows no description; it
        // appears only in list mode.
        assertEquals(2, ((GridLayoutManager) tvs.recyclerView.getLayoutManager()).getSpanCount());
        assertFalse(texts.contains("HD ready television with two HDMI inputs."));

        tvs.viewChangeLayout.performClick();
        // The wait ends when the description text is drawn; only then is the span count read,
        // which must have dropped to one.
        AppTestSupport.idleUntil("the list mode", () -> AppTestSupport.texts(tvs.recyclerView).contains("HD ready television with two HDMI inputs."));
        assertEquals(1, ((GridLayoutManager) tvs.recyclerView.getLayoutManager()).getSpanCount());

        // Position 1 of this list is the 55-inch television, so the product page must carry its
        // catalogId 20002.
        tvs.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTestSupport.idleUntil("the product page", () -> shown(home) instanceof ProductDetailFragment);
        assertEquals("20002", ((ProductDetailFragment) shown(home)).catalogId);

        ProductListFragment inch = search(home, "inch");
        assertEquals(INCH, names(inch));
        List<String> chips = AppTestSupport.texts(inch.subCategoriesLayout);
        // Compared as sets because the chip order is not what this test checks.
        assertEquals(Set.of("Televisions", "Laptops", "Tablets"), Set.copyOf(chips));
        chipNamed(inch, "Laptops").performClick();
        // A chip opens a new ProductListFragment (hence shown != inch) that keeps the term and
        // adds the chip's categoryId, 10021 here.
        AppTestSupport.idleUntil("the sub-category list", () -> shown(home) != inch && loaded(shown(home)));
        assertEquals(List.of("14-inch Laptop"), names((ProductListFragment) shown(home)));
        assertTrue(server.requests().contains(LIST + "?searchKey=inch&categoryId=10021&pageNumber=1&pageSize=1000&searchType=1000"));

        ProductListFragment cordless = search(home, "cordless"); // its price array has an offer price only
        assertEquals(List.of("Cordless Vacuum Cleaner"), names(cordless));
        assertTrue(AppTestSupport.texts(cordless.recyclerView).contains("KD 89.000"));
        // The term holds a space and an ampersand; the asserted request shows them form-encoded as
        // + and %26.
        chipNamed(search(home, "TV & 4K"), "Televisions").performClick();
        // A non-null categoryId tells the chip's list apart from the search list it replaced,
        // which has none.
        AppTestSupport.idleUntil("the term's sub-category list", () -> loaded(shown(home)) && ((ProductListFragment) shown(home)).categoryId != null);
        assertEquals(List.of("55-inch 4K Television"), names((ProductListFragment) shown(home)));
        assertTrue(server.requests().contains(LIST + "?searchKey=TV+%26+4K&categoryId=10011&pageNumber=1&pageSize=1000&searchType=1000"));
    }

    @Test
    public void anAnswerWithoutResultsShowsNoProductsAndClosesTheLoadingDialog() {
        HomeActivity home = AppTestSupport.startApp();
        // Only the next list request is answered without results; the categories loaded by
        // startApp are not affected.
        server.emptyNext("GET", "/wcs/resources/store/10001/sitecontent/bySearchTermCustom");
        // The unloaded variant, because this test waits for the empty state and not for rows.
        ProductListFragment tvs = openFromDrawerUnloaded(home, 0, 0);
        AppTestSupport.idleUntil("the empty state", () -> tvs.noMatchText.isShown());
        // The loading dialog must close on an empty answer as it does on a full one.
        assertFalse(home.loadingDialog.isShowing());
    }

    @Test
    public void eachSortButtonReloadsTheListInItsOrder() {
        HomeActivity home = AppTestSupport.startApp();
        ProductListFragment plp = search(home, "inch");
        // Indexed by orderBy value: the button at index i must send orderBy=i.
        int[] buttons = {R.id.button_relevance, R.id.buttonBrand, R.id.button_name, R.id.button_price_l_to_h, R.id.button_price_h_to_l};
        List<List<String>> orders = List.of(INCH,
                List.of("32-inch LED Television", "55-inch 4K Television", "Home Cinema Bundle", "14-inch Laptop", "10-inch Tablet"),
                List.of("10-inch Tablet", "14-inch Laptop", "32-inch LED Television", "55-inch 4K Television", "Home Cinema Bundle"),
                List.of("32-inch LED Television", "10-inch Tablet", "14-inch Laptop", "55-inch 4K Television", "Home Cinema Bundle"),
                List.of("Home Cinema Bundle", "55-inch 4K Television", "14-inch Laptop", "10-inch Tablet", "32-inch LED Television"));
        // Runs from 4 down to 0, so the rows change on every pick and the loop ends on relevance,
        // the initial order.
        for (int order = 4; order >= 0; order--) {
            plp.sortByLayout.performClick();
            // The sort choices are in the latest dialog, opened by the tap on sortByLayout.
            ShadowDialog.getLatestDialog().findViewById(buttons[order]).performClick();
            // A search list sends no categoryId, and orderBy comes last in the query.
            String asked = LIST + "?searchKey=inch&pageNumber=1&pageSize=1000&searchType=1000&orderBy=" + order;
            List<String> expected = orders.get(order);
            // Waits for both the request and the reordered rows, since the rows change only after
            // the answer is delivered.
            AppTestSupport.idleUntil("sort order " + order, () -> server.requests().contains(asked) && names(plp).equals(expected));
        }
        assertEquals(3, plp.subCategoriesLayout.getChildCount()); // Televisions, Laptops, Tablets, once each
    }

    @Test
    public void theFilterListsTheStandInsFacetsAndNarrowsOrRestoresTheList() {
        HomeActivity home = AppTestSupport.startApp();
        ProductListFragment plp = search(home, "inch");

        // openFilter returns the FilterFragment tagged "FILTER" once its dialog is showing.
        FilterFragment filter = openFilter(home, plp);
        // Facet names in addView; the values shown below are those of the first facet, Brand.
        assertEquals(List.of("Brand", "Price"), AppTestSupport.texts(filter.addView));
        assertEquals(List.of("Alphatone", "Gammabyte"), AppTestSupport.texts(filter.radio_group_filter_values));
        valueNamed(filter, "Gammabyte").performClick();
        filter.applyButton.performClick();
        AppTestSupport.idleUntil("the brand's products", () -> names(plp).equals(List.of("14-inch Laptop", "10-inch Tablet")));
        // %22 is a percent-encoded double quote around the brand value.
        assertTrue(last(LIST).endsWith("&searchType=1000&filterFacet=Brand&facet=mfName_ntk_cs:%22Gammabyte%22"));

        FilterFragment again = openFilter(home, plp);
        // Tapping the second facet row (Price) switches the value list to its ranges.
        again.addView.getChildAt(1).findViewById(R.id.linearMain).performClick();
        assertEquals(List.of("50-200", "200 and above"), AppTestSupport.texts(again.radio_group_filter_values));
        valueNamed(again, "50-200").performClick();
        again.applyButton.performClick();
        AppTestSupport.idleUntil("the brand's products in the price range", () -> names(plp).equals(List.of("10-inch Tablet")));
        // Facets accumulate: the brand facet stays and the price range is appended after it.
        assertTrue(last(LIST).endsWith("&facet=mfName_ntk_cs:%22Gammabyte%22&filterFacet=Price&facet=OfferPrice_KWD:(50TO200)"));

        openFilter(home, plp).clearButton.performClick();
        AppTestSupport.idleUntil("the whole list", () -> names(plp).equals(INCH));
        // Clear drops every facet from the next list request.
        assertFalse(last(LIST).contains("facet"));
    }

    @Test
    public void rowsShowTheStandInsPromotionsAndTheHeartAsksForALogin() {
        HomeActivity home = AppTestSupport.startApp();
        ProductListFragment tvs = openFromDrawer(home, 0, 0);
        // promotionState leaves 0 only when a product's promotion lookup has answered, so this
        // waits for all three lookups.
        AppTestSupport.idleUntil("the promotions", () -> tvs.products.stream().allMatch(p -> p.promotionState != 0));
        for (String id : List.of("20001", "20002", "20009")) {
            // One associated_promotion request per product id in the list.
            assertTrue(server.requests().contains("GET /wcs/resources/store/10001/associated_promotion?q=byProduct&qProductId=" + id));
        }
        List<Integer> promoted = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (tvs.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.img_promotion).getVisibility() == View.VISIBLE) {
                promoted.add(i);
            }
        }
        assertEquals(List.of(1), promoted); // the 55-inch television has a cash back

        // As a guest, the heart of row 0 only shows a toast and keeps the list on screen.
        tvs.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_griditem_wishlist).performClick();
        assertEquals("Please log in to use wish lists.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) == tvs);

        home.findViewById(R.id.home_menu_user).performClick();
        // Waits for the view too, because the fields read next belong to the created view.
        AppTestSupport.idleUntil("the log-in screen", () -> shown(home) instanceof LoginFragment && shown(home).getView() != null);
        LoginFragment login = (LoginFragment) shown(home);
        login.usernameField.setText("shopper@shop.example");
        login.passwordField.setText("test-pass-1");
        login.loginButton.performClick();
        // isLoggedIn turns true after the login answer is handled.
        AppTestSupport.idleUntil("the log-in", () -> ((AppController) home.getApplication()).isLoggedIn());
        // A fresh list from the drawer; its heart must now open the wish-list chooser instead of a
        // toast.
        ProductListFragment again = openFromDrawer(home, 0, 0);
        again.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_griditem_wishlist).performClick();
        AppTestSupport.idleUntil("the wish-list chooser", () -> shown(home) instanceof WishlistsFragment);
        assertEquals("20101", ((WishlistsFragment) shown(home)).productId); // the SKU of the 32-inch television
    }

    @Test
    public void aListRequestThatTimesOutOffersRetryOrCancel() {
        HomeActivity home = AppTestSupport.startApp();
        server.stallNext("GET", "/wcs/resources/store/10001/sitecontent/bySearchTermCustom", 2); // the first try and Volley's retry
        ProductListFragment tvs = openFromDrawerUnloaded(home, 0, 0);
        // Blocks until the retry dialog shows, which comes only after both stalled tries have
        // failed.
        AlertDialog dialog = retryDialog();
        // Positive is Retry; it sends one more list request, which is answered.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil("the list after the retry", () -> tvs.products != null && names(tvs).size() == 3);
        // Two stalled tries plus the retry make three list requests.
        assertEquals(3, server.requests().stream().filter(r -> r.startsWith(LIST)).count());

        server.stallNext("GET", "/wcs/resources/store/10001/sitecontent/bySearchTermCustom", 2);
        // Second drawer group, first child; its request stalls the same way.
        openFromDrawerUnloaded(home, 1, 0);
        // Negative cancels, and the previous screen, the first list, is shown again.
        retryDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil("the list before", () -> shown(home) == tvs);
    }

    // ---- the user's ways to a list ----

    private static Fragment shown(HomeActivity home) {
        // Unlike AppTestSupport.screen it does not idle the looper, so idleUntil conditions can
        // call it on every round.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static boolean loaded(Fragment f) {
        // products stays null until the answer arrives; after it, the list is loaded once every
        // product has a drawn row.
        return f instanceof ProductListFragment && ((ProductListFragment) f).products != null
                && names((ProductListFragment) f).size() == ((ProductListFragment) f).products.size();
    }

    /** Taps a sub-category of the drawer; the list it opens, not yet answered. */
    private static ProductListFragment openFromDrawerUnloaded(HomeActivity home, int group, int child) {
        ExpandableListView drawer = home.findViewById(R.id.left_drawer);
        // Drawer children can be tapped only after all three groups have their sub-categories.
        AppTestSupport.idleUntil("the categories", () -> home.subcategoriesByCategory.size() == 3);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        // A child has a flat position only while its group is expanded.
        drawer.expandGroup(group);
        // The flat position counts group rows plus the rows of expanded children; with only group
        // 0 expanded, child 0 of group 0 is position 1.
        int position = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Remembered so the wait needs a new fragment, even when the previous screen was also a
        // list.
        Fragment before = shown(home);
        drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
        AppTestSupport.idleUntil("the list", () -> shown(home) != before && shown(home) instanceof ProductListFragment);
        return (ProductListFragment) shown(home);
    }

    private static ProductListFragment openFromDrawer(HomeActivity home, int group, int child) {
        ProductListFragment plp = openFromDrawerUnloaded(home, group, child);
        // openFromDrawerUnloaded returns as soon as the fragment is shown; this also waits for its
        // rows.
        AppTestSupport.idleUntil("the products", () -> loaded(plp));
        return plp;
    }

    /** Types a term in the search screen and presses the search key. */
    static ProductListFragment search(HomeActivity home, String term) {
        home.findViewById(R.id.home_menu_search).performClick();
        // searchInput is read from the fragment, so the wait needs its view to exist.
        AppTestSupport.idleUntil("the search screen", () -> shown(home) instanceof SearchFragment && shown(home).getView() != null);
        TextView input = ((SearchFragment) shown(home)).searchInput;
        input.setText(term);
        // The same call the keyboard's search key makes, so the search starts without a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The new list replaces the search screen; loaded checks the type and that all rows are
        // drawn.
        AppTestSupport.idleUntil("the search results", () -> loaded(shown(home)));
        return (ProductListFragment) shown(home);
    }

    // ---- what the list shows ----

    /** Product names of the rows, in order. */
    private static List<String> names(ProductListFragment plp) {
        List<String> names = new ArrayList<>();
        // No adapter before the answer arrives: no rows.
        if (plp.recyclerView.getAdapter() == null) return names;
        // Robolectric draws no frames, so measuring and laying out a tall, fixed box binds view
        // holders for the rows; without it findViewHolderForAdapterPosition would give null.
        plp.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        plp.recyclerView.layout(0, 0, 1080, 8000);
        for (int i = 0; i < plp.recyclerView.getAdapter().getItemCount(); i++) {
            View row = plp.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            // Each row holds both a grid and a list layout; the visible one decides which name
            // view is read.
            boolean grid = row.findViewById(R.id.rel_gridview).getVisibility() == View.VISIBLE;
            names.add(((TextView) row.findViewById(grid ? R.id.txt_griditem_subcat : R.id.txt_griditem_subcat_list)).getText().toString());
        }
        return names;
    }

    private static View chipNamed(ProductListFragment plp, String name) {
        for (int i = 0; i < plp.subCategoriesLayout.getChildCount(); i++) {
            View chip = plp.subCategoriesLayout.getChildAt(i);
            // Matches any chip whose texts include the name; the first match wins.
            if (AppTestSupport.texts(chip).contains(name)) return chip;
        }
        // A missing chip fails the test with its name.
        throw new AssertionError("no chip " + name);
    }

    private static FilterFragment openFilter(HomeActivity home, ProductListFragment plp) {
        plp.filterLayout.performClick();
        // The fragment is found by tag, and the wait needs its dialog to exist and show before its
        // views are used.
        AppTestSupport.idleUntil("the filter", () -> home.getSupportFragmentManager().findFragmentByTag("FILTER") instanceof FilterFragment
                && ((FilterFragment) home.getSupportFragmentManager().findFragmentByTag("FILTER")).getDialog() != null
                && ((FilterFragment) home.getSupportFragmentManager().findFragmentByTag("FILTER")).getDialog().isShowing());
        return (FilterFragment) home.getSupportFragmentManager().findFragmentByTag("FILTER");
    }

    private static View valueNamed(FilterFragment filter, String label) {
        for (int i = 0; i < filter.radio_group_filter_values.getChildCount(); i++) {
            View value = filter.radio_group_filter_values.getChildAt(i);
            // Each child of the value group is a TextView, matched on its exact label.
            if (((TextView) value).getText().toString().equals(label)) return value;
        }
        throw new AssertionError("no filter value " + label);
    }

    /**
     * The latest recorded request starting with prefix, or null if none matches.
     */
    private String last(String prefix) {
        String found = null;
        for (String r : server.requests()) {
            if (r.startsWith(prefix)) found = r;
        }
        return found;
    }

    /** Waits for the retry dialog: Volley gives up after a 9 s try and an 18 s retry, longer than one idleUntil. */
    private static AlertDialog retryDialog() {
        // Repeats the whole wait up to three times; the first two timeouts are swallowed, the
        // third is rethrown.
        for (int tries = 1; ; tries++) {
            try {
                AppTestSupport.idleUntil("the retry dialog", () -> DialogUtils.alertDialog != null && DialogUtils.alertDialog.isShowing());
                break;
            } catch (AssertionError e) {
                if (tries == 3) throw e;
            }
        }
        // The dialog must also carry the app's network-problem message.
        assertEquals("Seems we are facing some network problem.Please try again",
                ((TextView) DialogUtils.alertDialog.findViewById(android.R.id.message)).getText().toString());
        return DialogUtils.alertDialog;
    }
}
