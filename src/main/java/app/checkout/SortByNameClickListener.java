/*
 * Click handler for one sort choice. It acts on the fragment and dialog passed in, so each dialog
 * needs its own instance.
 */
package app.checkout;

import android.app.Dialog;
import android.view.View;

/**
 * Sort option button: sets sort order "2", then closes the dialog.
 */
public class SortByNameClickListener implements View.OnClickListener {
    public final ProductListFragment fragment;
    public final Dialog dialog;

    public SortByNameClickListener(final ProductListFragment fragment, final Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override public void onClick(View view) {
        // The code is passed as the string "2", not a number.
        ProductListFragment.setSortOrder(this.fragment, "2");
        dialog.dismiss();
    }
}
