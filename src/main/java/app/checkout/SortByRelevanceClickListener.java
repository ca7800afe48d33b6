/*
 * Click handler for one option in a sort chooser, tied to the fragment and dialog given at
 * construction.
 */
package app.checkout;

import android.app.Dialog;
import android.view.View;

/**
 * Applies sort order "0", then closes the chooser dialog.
 */
public class SortByRelevanceClickListener implements View.OnClickListener {

	public final ProductListFragment fragment;
	public final Dialog dialog;

	public SortByRelevanceClickListener(ProductListFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		// The sort order is set first, and only then is the dialog dismissed.
		ProductListFragment.setSortOrder(fragment, "0");
		dialog.dismiss();
	}
}
