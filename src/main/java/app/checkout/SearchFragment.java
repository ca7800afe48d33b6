/*
 * Search screen with a text box, live suggestions and a list of past searches. Each edit of three
 * or more characters sends a keyword suggestion request. The static parse and add methods append
 * header rows and entries to the suggestions list, taking them from a JSON response and from the
 * AppController's category map. Past searches are kept in the "search" preference as one
 * comma-separated string, read when the view is built and extended by saveSearchTerm. onItemClick
 * turns a pick into a search, product details or a category list, each shown by replacing this
 * screen.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SearchHistoryAdapter;
import app.adapter.SearchSuggestionAdapter;
import app.listener.SearchHistoryListener;
import app.model.CatalogGroup;
import app.model.CategoryKey;
import app.model.SearchSuggestion;
import app.model.SearchTerm;
import app.ui.DisplayHelper;
import app.ui.PrefsHelper;
import app.util.OrderStatusHelper;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements
		SearchHistoryListener, AdapterView.OnItemClickListener {

	// views
	public AutoCompleteTextView searchInput;
	/**
	 * searchedItemsList shows past searches and suggestionsList shows suggestions;
	 * setSuggestionsVisible switches between them.
	 */
	public ListView searchedItemsList, suggestionsList;
	public TextView historyTitle;

	// adapters
	public SearchHistoryAdapter historyAdapter;
	public SearchSuggestionAdapter suggestionAdapter;

	// search terms
	public List<SearchTerm> searchTerms;
	/**
	 * Rows for the suggestions list: header rows come from the one-argument constructor, followed
	 * by their entries.
	 */
	public ArrayList<SearchSuggestion> suggestions;

	/**
	 * Adds the keyword suggestions of the response, headed by a section title.
	 */
	public static void parseKeywordSuggestions(SearchFragment fragment, JSONObject response, String term) {
		// Any exception, such as a value of the wrong type, is printed and ends the parse; entries
		// already added stay in the list.
		try {
			if (response.has("searchTermResult")) {
				JSONObject termResult = response.optJSONObject("searchTermResult");
				if (termResult.has("suggestionView")) {
					JSONArray suggestionViews = termResult.getJSONArray("suggestionView");
					for (int i = 0; i < suggestionViews.length(); i++) {
						JSONObject suggestionView = suggestionViews.getJSONObject(i);
						if (suggestionView.has("entry")) {
							JSONArray entries = suggestionView.getJSONArray("entry");
							// One header is added for each suggestion view with at least one
							// entry, so two such views give two "SUGGESTED KEYWORDS" headers.
							if (entries != null && entries.length() > 0) {
								fragment.suggestions.add(new SearchSuggestion("SUGGESTED KEYWORDS"));
							}
							for (int j = 0; j < entries.length(); j++) {
								String keyword = entries.getJSONObject(j).optString("term");
								// The keyword is passed twice. Type 12 sends the row in
								// onItemClick to performSearch with item.text.
								SearchSuggestion suggestion = new SearchSuggestion(keyword, term, keyword, 12);
								fragment.suggestions.add(suggestion);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the product suggestions of the response, headed by a section title.
	 */
	public static void parseProductSuggestions(SearchFragment fragment, JSONObject response, String term) {
		try {
			if (response.has("productTermResult")) {
				JSONObject productResult = response.optJSONObject("productTermResult");
				// The header is added when recordSetCount is missing or above zero, so "0" adds
				// nothing and "5" adds it. A non-numeric count throws NumberFormatException, which
				// is caught below, and no product rows are added.
				if (!productResult.has("recordSetCount") || Integer.parseInt(productResult.optString("recordSetCount")) > 0) {
					fragment.suggestions.add(new SearchSuggestion("SUGGESTED PRODUCTS"));
					if (productResult.has("suggestionView")) {
						JSONArray suggestionViews = productResult.getJSONArray("suggestionView");
						for (int i = 0; i < suggestionViews.length(); i++) {
							JSONObject suggestionView = suggestionViews.getJSONObject(i);
							// Only views whose identifier is "Product", in any case, add rows; all
							// other views are skipped.
							if (suggestionView.has("identifier")
									&& suggestionView.getString("identifier").equalsIgnoreCase("Product")
									&& suggestionView.has("entry")) {
								JSONArray entries = suggestionView.getJSONArray("entry");
								for (int j = 0; j < entries.length(); j++) {
									JSONObject entry = entries.getJSONObject(j);
									String thumbnail = entry.optString("thumbnail");
									String name = entry.optString("name");
									String partNumber = entry.optString("partNumber");
									String uniqueId = entry.optString("uniqueID");
									// optString gives "" for a missing field, so an entry without
									// a thumbnail or part number still becomes a row.
									SearchSuggestion suggestion = new SearchSuggestion(name, term, thumbnail, partNumber, uniqueId);
									fragment.suggestions.add(suggestion);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the categories and sub categories matching the term, headed by a section title.
	 */
	public static void addCategorySuggestions(SearchFragment fragment, String term) {
		// Matches are collected first so that the "CATEGORY" header goes in only when there is at
		// least one.
		AppController controller = fragment.getAppController();
		ArrayList matches = new ArrayList<>();
		ArrayList<CategoryKey> keys = new ArrayList<>();
		HashMap<CategoryKey, List<CatalogGroup>> categories = controller.subcategoriesByCategory;
		// When the controller has no category map, nothing is added.
		if (categories != null) {
			for (CategoryKey key : categories.keySet()) {
				keys.add(key);
			}
			for (CategoryKey key : keys) {
				// A category whose own name matches gives one row and its sub categories are
				// skipped, so a category and its matching children never both appear.
				if (controller.containsIgnoreCase(key.name, term)) {
					matches.add(controller.buildCategorySuggestion(key, null, term));
					continue;
				}
				// Otherwise each matching sub category gives its own row, built with its parent
				// key.
				for (CatalogGroup group : controller.subcategoriesByCategory.get(key)) {
					if (controller.containsIgnoreCase(group.name, term)) {
						matches.add(controller.buildCategorySuggestion(key, group, term));
					}
				}
			}
		}
		if (matches.size() != 0) {
			fragment.suggestions.add(new SearchSuggestion("CATEGORY"));
			fragment.suggestions.addAll(matches);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws a NullPointerException when no DisplayHelper instance is returned.
		Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container, false);
		selectNavigationItem(R.string.title_search);


        searchedItemsList = (ListView) rootView.findViewById(R.id.rv_fragment_searched_items);
        suggestionsList = (ListView) rootView.findViewById(R.id.rv_fragment_suggestions);
        historyTitle = (TextView) rootView.findViewById(R.id.txtSearchHistoryTitle);
        // New lists are created each time the view is built.
        suggestions = new ArrayList<>();
        searchInput = ((AutoCompleteTextView) rootView.findViewById(R.id.etSearch));

		searchTerms = new ArrayList<SearchTerm>();

		// read the saved search terms, stored as a comma separated string
		Context context = getActivity();
		ArrayList<SearchTerm> savedTerms = new ArrayList<SearchTerm>();
		String search = PrefsHelper.readPref(context, "search");
		// A missing or blank preference leaves the history empty.
		if (search != null && !search.trim().isEmpty()) {
			if (!search.contains(",")) {
				SearchTerm savedTerm = new SearchTerm();
				savedTerm.name = search;
				savedTerms.add(savedTerm);
			} else {
				// split drops trailing empty strings, so "shoes,hat," gives two terms, while
				// "shoes,,hat" keeps an empty term in the middle.
				String[] values = search.split(",");
				for (int i = 0; i < values.length; i++) {
					SearchTerm savedTerm = new SearchTerm();
					savedTerm.name = values[i];
					savedTerms.add(savedTerm);
				}
			}
		}
		searchTerms = savedTerms;

		// With no saved terms, no adapter is set and the history list shows nothing.
		if (searchTerms.size() >= 1) {
            historyAdapter = new SearchHistoryAdapter(searchTerms, getActivity());
            searchedItemsList.setAdapter(historyAdapter);
            historyAdapter.historyListener=this;
        }

        // item click listener

        searchedItemsList.setOnItemClickListener(this);
        suggestionsList.setOnItemClickListener(this);


		// listen to on search keyboard button click (Enter).
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent keyevent) {

				// Only the keyboard's search action runs a search; for any other action it returns
				// false, so the default handling applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(v.getText().toString());
					return true;
				}

				return false;
			}
		});


		// Listen to key strokes in the edit text input.
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


                // Fires from three characters on: "sh" sends nothing, while "shi" sends a request
                // and each further keystroke sends another.
                if(s.length() > 2) {
                    String term = s.toString();

                    String url = "https://store.example/wcs/resources/store/10001/sitecontent/keywordSuggestionsByTerm?storeId=10001&term="
                            + OrderStatusHelper.encode(term) + "&langId=-1";

                    // The list is replaced before each request. onItemClick reads the list shown,
                    // which the response replaces.
                    suggestions = new ArrayList<>();
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                            new SuggestionsResponseListener(SearchFragment.this, term),
                            new SuggestionsErrorListener(SearchFragment.this)
							);

                    // Not cached, so every term is sent to the server.
                    jsObjRequest.setShouldCache(false);

                    // A timeout of 50000 ms and one retry with multiplier 1.0, so the retry waits
                    // up to 100000 ms.
                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                            50000,
                            1,
                            1.0F));

                    AppController.getInstance().addToRequestQueue(jsObjRequest, "STORE_APP");
                }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
	}

	/**
	 * If the query string was valid, save as search term, open product search
	 * fragment to loaded the products.
	 * 
	 * @param query
	 *            search value
	 */
	public final void performSearch(String query) {
		// Blank input such as "  " shows a toast and stops. A null query passes this check, is not
		// saved by saveSearchTerm, and is still passed to the product list.
		if (query != null && query.trim().equals("")) {
			showToast(getResources().getString(
					R.string.empty));
			return;
		}

		saveSearchTerm(query);

		Objects.requireNonNull(DisplayHelper.getInstance(getActivity()));
		((HomeActivity) getActivity()).replaceFragment(new ProductListFragment(query, "SEARCH"), true);
	}

	/**
	 * Save search term locally to be used in auto complete search input
	 * feature.
	 * 
	 * @param query
	 *            search value
	 */
	public final void saveSearchTerm(String query) {
		if (query != null && !query.equals("")) {
			boolean doesExist = false;

			// check if search term already exits.
			// if not, save as new search term
			for (int i = 0; i < searchTerms.size(); i++) {
				// Compares case-sensitively with the terms loaded when the view was built, so
				// "Shoes" and "shoes" are saved as two terms.
				if (searchTerms.get(i).name.equals(query)) {
					doesExist = true;
				}
			}
			// term does not exits, so save in local preferences.
			if (!doesExist) {
				Context context = getActivity();
				// Appending keeps older terms in their order; "hat" followed by "shoes" is stored
				// as "hat,shoes".
				String search = PrefsHelper.readPref(context, "search");
				// when empty, write the new value
				if (search == null || search.trim().equals("")) {
					search = query;
				} else {
					// save any previous values, and append as a coma separated
					// string
					search += "," + query;
				}
				PrefsHelper.writePref(context, "search", search);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// When suggestions is null, every click hides the suggestions and clears the input.
		if(suggestions != null) {
			if (parent.getId() == R.id.rv_fragment_searched_items) {
				// position indexes searchTerms directly, because the history adapter is built from
				// that list.
				String query = searchTerms.get(position).name;

				((HomeActivity) getActivity()).replaceFragment(new ProductListFragment(query, "SEARCH"), true);
			} else if (parent.getId() == R.id.rv_fragment_suggestions) {
				if (parent.getCount() > position) {
					SearchSuggestion item = (SearchSuggestion) parent.getItemAtPosition(position);

					if (item != null) {
						// Header rows other than the first ignore clicks; the header at position 0
						// closes the suggestions and clears the input.
						if (item.isHeader() && position != 0)
							return;

						if (item.isHeader() && position == 0) {
							// setSuggestionsVisible hides suggestions for any value other than
							// View.VISIBLE.
							setSuggestionsVisible(View.GONE);

							searchInput.setText("");
						} else {
							String term = item.query;

							if (term != null && term.trim().equals("")) {
								showToast(getResources().getString(R.string.empty));
								return;
							}

							// The type set when the row was built picks the action: 12 searches
							// item.text, 13 saves item.text and opens product details for
							// item.value, and 14 opens a product list for item.value with a null
							// second argument.
							if (item.type == 12) {
								String keyword = item.text;
								performSearch(keyword);
							} else if (item.type == 13) {

								String keyword = item.text;
								String productId = item.value;

								saveSearchTerm(keyword);
								openProductDetails(productId,keyword);
							} else if (item.type == 14) {
								String name = item.value;
								((HomeActivity) getActivity()).replaceFragment(new ProductListFragment(name, null), true);
							}
						}
					} else {
						// A null item and a position past the end both go back to the history
						// view.
						setSuggestionsVisible(View.GONE);
						searchInput.setText("");
					}

				} else {
					setSuggestionsVisible(View.GONE);
					searchInput.setText("");
				}
			}
		} else {
			setSuggestionsVisible(View.GONE);
			searchInput.setText("");
		}
	}

	@Override
	public boolean handleBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only View.VISIBLE shows suggestions. Any other value shows the history list and its title
	 * instead.
	 */
	public final void setSuggestionsVisible(int visibility) {
        if(visibility == View.VISIBLE){
            suggestionsList.setVisibility(View.VISIBLE);
            searchedItemsList.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
        }else{
            suggestionsList.setVisibility(View.GONE);
            searchedItemsList.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
        }

	}

}
