/*
 * Reacts to a tap on one filter value's radio button and keeps three things in step: the
 * fragment's selection map, the shared DisplayHelper state, and the chosen value of the tapped
 * facet. The view's tag gives the value's index in DisplayHelper.pendingItems, and the position
 * fixed at construction picks the Facet in pendingFilters. The product list's facet parsing must
 * fill both lists before any tap.
 */
package app.checkout;

import android.view.View;
import android.widget.RadioButton;

import app.model.Facet;
import app.ui.DisplayHelper;

public class FilterValueClickListener implements View.OnClickListener {
    public final FilterFragment filter;
    public final int position;

    public FilterValueClickListener(FilterFragment filter, int position) {
        this.filter = filter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Integer index into pendingItems; a missing tag or another type
        // throws here.
        int index = (Integer) v.getTag();
        boolean checked = ((RadioButton) v).isChecked();
        Facet facet;
        String selectedUniqueID;
        if (checked) {
            filter.itemsByKey.put(
                    DisplayHelper.getInstance(filter.getContext())
                            .pendingItems
                            .get(index).uniqueId,
                    DisplayHelper.getInstance(filter.getContext())
                            .pendingItems
                            .get(index));
            // The helper's map is replaced by the fragment's own map, so both refer to the same
            // selections afterwards.
            DisplayHelper.getInstance(filter.getContext()).itemsByKey = filter.itemsByKey;
            DisplayHelper.getInstance(filter.getContext()).pendingItems.get(index).selected = true;
            DisplayHelper.getInstance(filter.getContext()).pendingItems.get(index);
            facet = DisplayHelper.getInstance(filter.getContext()).pendingFilters.get(position);
            selectedUniqueID = DisplayHelper.getInstance(filter.getContext()).pendingItems.get(index).uniqueId;
        } else {
            filter.itemsByKey.remove(DisplayHelper.getInstance(filter.getContext()).pendingItems.get(index).uniqueId);
            DisplayHelper.getInstance(filter.getContext()).itemsByKey = filter.itemsByKey;
            DisplayHelper.getInstance(filter.getContext()).pendingItems.get(index).selected = false;
            facet = DisplayHelper.getInstance(filter.getContext()).pendingFilters.get(position);
            // Unchecking sets the facet's chosen value to an empty string, not null.
            selectedUniqueID = "";
        }
        facet.facet = selectedUniqueID;
    }
}
