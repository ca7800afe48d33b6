package app.checkout;

import android.content.DialogInterface;

public class CancelLoadClickListener implements DialogInterface.OnClickListener {
	public final ProductListFragment host;
	public CancelLoadClickListener(ProductListFragment host) {
		this.host = host;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog closes first, then the loop body pops the back stack exactly once.
		dialog.dismiss();
		
		for (int i = 0; i < 1; i += 1) {
		    host.getActivity().getSupportFragmentManager().popBackStackImmediate();
		}
	    
	}
};
