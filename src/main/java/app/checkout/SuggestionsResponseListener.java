/*
 * Rebuilds the search suggestion list from a response: the list is reset, SearchFragment's
 * keyword, product and category steps run in that order with the typed text, and a new adapter is
 * set on the list. The list is then shown or hidden depending on whether any suggestion was found.
 */
package app.checkout;

import com.android.volley.Response;

import android.view.View;

import app.adapter.SearchSuggestionAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class SuggestionsResponseListener implements Response.Listener<JSONObject> {
    public final SearchFragment fragment;
    public final String searchText;

    public SuggestionsResponseListener(SearchFragment fragment, String searchText) {
        this.fragment = fragment;
        this.searchText = searchText;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Reset first so each response replaces the previous suggestions instead of adding to
        // them.
        this.fragment.suggestions = new ArrayList<>();

        try {
            SearchFragment.parseKeywordSuggestions(this.fragment, response, this.searchText);
            SearchFragment.parseProductSuggestions(this.fragment, response, this.searchText);
            SearchFragment.addCategorySuggestions(this.fragment, this.searchText);
            this.fragment.suggestionAdapter = new SearchSuggestionAdapter(this.fragment.getActivity(), this.fragment.suggestions);
            this.fragment.suggestionsList.setAdapter(this.fragment.suggestionAdapter);
            this.fragment.suggestionAdapter.notifyDataSetChanged();
            // The list is shown only when there is at least one suggestion.
            if (this.fragment.suggestions.size() > 0) {
                this.fragment.setSuggestionsVisible(View.VISIBLE);
                return;
            }

            this.fragment.setSuggestionsVisible(View.GONE);
        } catch (Exception e) {
            // On an exception the list's visibility is left unchanged.
            e.printStackTrace();
        }
    }
}
