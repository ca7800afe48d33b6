/*
 * A click listener that closes the dialog it was built with; the fragment argument is not kept.
 */
package app.checkout;

import android.app.Dialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener {
	public final Dialog dialog;
public DismissClickListener(WishlistsFragment wishListFragment, Dialog dialog) {
	this.dialog = dialog;
}

;
;

@Override	
public void onClick(View v) {
    dialog.dismiss();
}
}
