/*
 * Renders three kinds of search suggestion in one recycled row layout: header rows, product rows
 * with name, SKU and thumbnail, and single-line result rows. Each row keeps its view holder in the
 * view tag. The show*Row helpers make one group visible and hide the others, so a recycled row
 * never keeps parts of its earlier kind. Typed rows bold the first case-insensitive match of the
 * query through highlightMatch.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.List;

import app.model.SearchSuggestion;

public class SearchSuggestionAdapter extends ArrayAdapter {

    public Context context;
    public List<SearchSuggestion> suggestions;
    public LayoutInflater inflater;

    public SearchSuggestionAdapter(Context context, List<SearchSuggestion> suggestionList) {
        // The layout id passed up is never used, because getView inflates its own layout instead
        // of relying on ArrayAdapter's.
        super(context, Integer.MIN_VALUE, suggestionList);
        this.context = context;
        this.suggestions = suggestionList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null, while getView reads the list directly.
        return suggestions == null ? null : suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SuggestionViewHolder holder;

        // Child views are looked up only for a new row. A recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            holder = new SuggestionViewHolder();

            view = inflater.inflate(R.layout.list_item_searchsuggestions, parent, false);
            holder.resultsText = (TextView) view.findViewById(R.id.searchResults);
            holder.headerText = (TextView) view.findViewById(R.id.searchResultsHeader);
            holder.productNameText = (TextView) view.findViewById(R.id.txtProductName);
            holder.productSkuText = (TextView) view.findViewById(R.id.txtProductSKU);
            holder.productImage = (ImageView) view.findViewById(R.id.img_product);
            holder.closeImage = (ImageView) view.findViewById(R.id.img_close);
            holder.productLayout = (LinearLayout) view.findViewById(R.id.layoutProduct);
            holder.headerLayout = (RelativeLayout) view.findViewById(R.id.layoutSearchHeader);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SuggestionViewHolder) view.getTag();
        }

        SearchSuggestion data = suggestions.get(position);

        if (data.isHeader()) {
            holder.headerText.setText(data.text);
            // The close icon shows on the first row and on the SUGGESTED KEYWORDS header, and is
            // hidden on every other header.
            holder.closeImage.setVisibility(data.text.equals("SUGGESTED KEYWORDS") || position == 0 ? View.VISIBLE : View.GONE);
            showHeaderRow(holder, true);
        } else if (data.type != 0) {
            // Rows of type 13 (products) show product name, SKU and image. Other typed rows
            // show a single highlighted result line.
            if (data.type == 13) {
                // The product name and SKU are each highlighted against the same query.
                holder.productNameText.setText(highlightMatch(data.text, data.query));
                holder.productSkuText.setText(highlightMatch(data.sku, data.query));

                ((AppController) context.getApplicationContext())
                        .loadImageWithPlaceholder(
                                context,
                                "https://www.shop.example" + data.imagePath,
                                holder.productImage,
                                null,
                                R.drawable.icon_noimage_thumbnail);

                showProductRow(holder, true);
            } else {
                holder.resultsText.setText(highlightMatch(data.text, data.query));
                showResultsRow(holder, true);
            }
        } else {
            // Type 0 rows show the raw text, without highlighting or HTML parsing.
            holder.resultsText.setText(data.text);
            showResultsRow(holder, true);
        }

        return view;
    }

    /**
     * Wraps the first case-insensitive occurrence of the query in bold tags, keeping the
     * suggestion's own casing, and parses the result as HTML. For "Red Shoes" and "sho", the match
     * runs from 4 to 7, giving Red <b>Sho</b>es. Without a match the text is still parsed as HTML,
     * so markup characters are interpreted either way. A null query throws inside the try and
     * falls back to the same plain parse.
     */
    public final Spanned highlightMatch(String suggestionText, String queryText) {
        Spanned s = null;
        try {
            //searched for query, found query
            if (suggestionText.toLowerCase().contains(queryText.toLowerCase())) {
                int startPos = suggestionText.toLowerCase().indexOf(queryText.toLowerCase());
                int endPos = startPos + queryText.length();
                // Both branches build the same string. When the match starts at 0, the leading
                // slice would simply be empty.
                if (startPos == 0) {
                    suggestionText = "<b>"
                            + suggestionText.substring(startPos, queryText.length())
                            + "</b>"
                            + suggestionText.substring(endPos);
                } else {
                    suggestionText =
                            suggestionText.substring(0, startPos)
                                    + "<b>"
                                    + suggestionText.substring(startPos, queryText.length() + startPos)
                                    + "</b>"
                                    + suggestionText.substring(endPos);
                }
                s = Html.fromHtml(suggestionText);
            } else {
                s = Html.fromHtml(suggestionText);
            }
        } catch (Exception e) {
            s = Html.fromHtml(suggestionText);
        }

        return s;
    }

    /**
     * Showing one group hides the other two by calling their helpers with false. The false path
     * never recurses, so each chain stops after one level.
     */
    public final void showResultsRow(SuggestionViewHolder holder, boolean visible) {
        if (visible) {
            holder.resultsText.setVisibility(View.VISIBLE);
            showProductRow(holder, false);
            showHeaderRow(holder, false);
        } else {
            holder.resultsText.setVisibility(View.GONE);
        }
    }

    public final void showProductRow(SuggestionViewHolder holder, boolean visible) {
        if (visible) {
            holder.productLayout.setVisibility(View.VISIBLE);
            showResultsRow(holder, false);
            showHeaderRow(holder, false);
        } else {
            holder.productLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The header also turns resultsText on, but the showResultsRow(false) call right after hides
     * it again. A header row therefore ends with only the header layout visible.
     */
    public final void showHeaderRow(SuggestionViewHolder holder, boolean visible) {
        if (visible) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.resultsText.setVisibility(View.VISIBLE);
            showProductRow(holder, false);
            showResultsRow(holder, false);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plain holder kept in each row's tag. Its fields are filled once, when the row is inflated.
     */
    public class SuggestionViewHolder {
        public TextView resultsText;
        public TextView headerText;
        public TextView productNameText;
        public TextView productSkuText;
        public ImageView productImage;
        public ImageView closeImage;
        public LinearLayout productLayout;
        public RelativeLayout headerLayout;
    }
}
