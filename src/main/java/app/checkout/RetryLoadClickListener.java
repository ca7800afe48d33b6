/*
 * Dialog button handler that closes the dialog and then asks ProductListFragment to load its
 * products again.
 */
package app.checkout;

import android.content.DialogInterface;

public class RetryLoadClickListener implements DialogInterface.OnClickListener {

        public final ProductListFragment fragment;

        public RetryLoadClickListener (ProductListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            fragment.loadProducts();
        }
    }
