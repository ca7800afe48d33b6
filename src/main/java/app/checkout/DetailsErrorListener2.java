package app.checkout;

import android.view.View;

/**
 * Keeps a list that is already shown. The not-available layout appears only when no adapter was
 * ever set.
 */
public class DetailsErrorListener2 implements g1.q_2.a_2 {

	public final OrderDetailFragment fragment;

	public DetailsErrorListener2(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void f(g1.u error) {
		if (!fragment.I()) {
			return;
		}
		
		if (fragment.productAdapter == null) {
			fragment.notAvailableLayout.setVisibility(View.VISIBLE);
			fragment.itemsList.setAdapter(null);
		}
		
		error.printStackTrace();
		fragment.loadingDialog.dismiss();
	}
}
