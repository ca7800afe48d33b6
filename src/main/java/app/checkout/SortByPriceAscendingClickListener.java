/*
 * Click handler for a sort dialog option: it sets sort code "3" on the product list through the
 * static setSortOrder, then dismisses the dialog.
 */
package app.checkout;

import android.app.Dialog;
import android.view.View;

public class SortByPriceAscendingClickListener implements View.OnClickListener {
    public final ProductListFragment fragment;
    public final Dialog dialog;

    public SortByPriceAscendingClickListener(final ProductListFragment fragment, final Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override public void onClick(View view) {
        ProductListFragment.setSortOrder(this.fragment, "3");
        dialog.dismiss();
    }
}
