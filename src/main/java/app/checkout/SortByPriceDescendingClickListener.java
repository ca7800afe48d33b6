/*
 * Sort option handler that passes the sort code "4" to ProductListFragment through its static
 * setSortOrder, then closes the sort dialog.
 */
package app.checkout;

import android.app.Dialog;
import android.view.View;

public class SortByPriceDescendingClickListener implements View.OnClickListener {

        public final ProductListFragment fragment;

        public final Dialog dialog;

        public SortByPriceDescendingClickListener(ProductListFragment productListFragment, Dialog dialog) {
            this.fragment = productListFragment;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The sort code is set first, so the dialog closes only after setSortOrder returns.
            ProductListFragment.setSortOrder(fragment, "4");
            dialog.dismiss();
        }
    }
