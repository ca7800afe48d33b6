/*
 * Checks the search screen against the CommerceServer. From three characters, typing fetches
 * keyword, product and category suggestions, and each kind of row opens its own screen. The search
 * key opens results, saves the term to the "search" preference and lists it in the history, where
 * a row searches again and its cross removes the term. Helpers read the fragment in the home
 * container, lay lists out by hand so their rows exist as child views, and wait on the looper for
 * each screen or adapter change.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.checkout.ProductDetailFragment;
import app.checkout.ProductListFragment;
import app.checkout.SearchFragment;
import app.ui.PrefsHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CommerceServer;

/** The search screen: suggestions from the third character, the search key, the history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SearchTest {
    /**
     * Request line for the suggestion endpoint; the typed term and "&langId=-1" follow it.
     */
    private static final String SUGGEST = "GET /wcs/resources/store/10001/sitecontent/keywordSuggestionsByTerm?storeId=10001&term=";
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
    public void fromTheThirdCharacterSuggestionsOpenAKeywordAProductOrACategory() {
        HomeActivity home = AppTestSupport.startApp();
        // Waits until three categories are loaded before searching.
        AppTestSupport.idleUntil("the categories", () -> home.subcategoriesByCategory.size() == 3);
        SearchFragment search = openSearch(home);
        // Two characters are typed first; the assertFalse below shows they sent no suggestion
        // request.
        search.searchInput.setText("te");
        suggest(search, "tel");
        assertFalse(server.requests().contains(SUGGEST + "te&langId=-1"));
        assertTrue(server.requests().toString(), server.requests().contains(SUGGEST + "tel&langId=-1"));
        // Rows come grouped under headings, and each product row is followed by its code. The
        // category is shown as parent > child.
        assertEquals(List.of("SUGGESTED KEYWORDS", "television", "televisions", "SUGGESTED PRODUCTS",
                "32-inch LED Television", "TV-32-LED", "55-inch 4K Television", "TV-55-UHD", "Home Cinema Bundle", "BN-CINEMA",
                "CATEGORY", "TV & Audio > Televisions"), rows(search.suggestionsList));

        tap(search, "television");
        AppTestSupport.idleUntil("the keyword's list", () -> shown(home) instanceof ProductListFragment);
        assertEquals("television", ((ProductListFragment) shown(home)).searchTerm);

        // Each tap is made from a search screen reached by going back, with the suggestions
        // fetched again.
        SearchFragment second = back(home);
        suggest(second, "tel");
        tap(second, "55-inch 4K Television");
        AppTestSupport.idleUntil("the product page", () -> shown(home) instanceof ProductDetailFragment);
        assertEquals("20002", ((ProductDetailFragment) shown(home)).catalogId);

        SearchFragment third = back(home);
        suggest(third, "tel");
        tap(third, "TV & Audio > Televisions");
        AppTestSupport.idleUntil("the category's list", () -> shown(home) instanceof ProductListFragment
                && ((ProductListFragment) shown(home)).products != null);
        assertEquals("10011", ((ProductListFragment) shown(home)).categoryId);
        // The category's list must hold exactly three products.
        assertEquals(3, ((ProductListFragment) shown(home)).products.size());
    }

    @Test
    public void theSearchKeySavesTheTermAndTheHistorySearchesOrForgetsIt() {
        HomeActivity home = AppTestSupport.startApp();
        for (String term : List.of("headphones", "kettle")) {
            SearchFragment search = openSearch(home);
            search.searchInput.setText(term);
            // Sends the search action the way the keyboard's search key would.
            search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            AppTestSupport.idleUntil("the results", () -> shown(home) instanceof ProductListFragment
                    && ((ProductListFragment) shown(home)).products != null);
            assertEquals(term, ((ProductListFragment) shown(home)).searchTerm);
        }
        // Terms are kept in one comma-joined preference, in the order they were searched.
        assertEquals("headphones,kettle", PrefsHelper.readPref(home, "search"));

        SearchFragment search = back(home);
        // Each history row shows the term and a Remove label.
        assertEquals(List.of("headphones", "Remove", "kettle", "Remove"), rows(search.searchedItemsList));
        ListView history = search.searchedItemsList;
        // Position 1 is the second row, kettle. The view comes from the adapter because the list
        // has not been laid out yet.
        history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
        AppTestSupport.idleUntil("the saved term's list", () -> shown(home) instanceof ProductListFragment);
        assertEquals("kettle", ((ProductListFragment) shown(home)).searchTerm);

        SearchFragment again = back(home);
        // The list must be laid out before getChildAt returns a row in which to find the cross.
        layout(again.searchedItemsList);
        again.searchedItemsList.getChildAt(0).findViewById(R.id.imgCross).performClick();
        assertEquals(List.of("kettle", "Remove"), rows(again.searchedItemsList));
        // Removing headphones rewrites the preference to the one remaining term.
        assertEquals("kettle", PrefsHelper.readPref(home, "search"));
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static SearchFragment openSearch(HomeActivity home) {
        home.findViewById(R.id.home_menu_search).performClick();
        AppTestSupport.idleUntil("the search screen", () -> shown(home) instanceof SearchFragment && shown(home).getView() != null);
        return (SearchFragment) shown(home);
    }

    private static SearchFragment back(HomeActivity home) {
        home.onBackPressed();
        AppTestSupport.idleUntil("the search screen", () -> shown(home) instanceof SearchFragment && shown(home).getView() != null);
        return (SearchFragment) shown(home);
    }

    /**
     * Gives the list a fixed 1080 x 8000 pixel frame, tall enough that the rows in these tests
     * become child views.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    /** The texts of a list's rows, in order. */
    private static List<String> rows(ListView list) {
        layout(list);
        return AppTestSupport.texts(list);
    }

    /** Types a term and waits for the suggestions it brings. */
    private static void suggest(SearchFragment search, String term) {
        // Keeps the current adapter, so the wait ends only once a new adapter has been built and
        // set on a visible list.
        Object before = search.suggestionAdapter;
        search.searchInput.setText(term);
        AppTestSupport.idleUntil("the suggestions", () -> search.suggestionAdapter != before
                && search.suggestionsList.getAdapter() == search.suggestionAdapter && search.suggestionsList.getVisibility() == View.VISIBLE);
    }

    /** Taps the suggestion row that shows this text. */
    private static void tap(SearchFragment search, String text) {
        ListView list = search.suggestionsList;
        layout(list);
        // The row index is passed as both the position and the id to performItemClick.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // The message lists the rows that were found, to show what was there instead.
        throw new AssertionError("no suggestion " + text + " in " + rows(list));
    }
}
