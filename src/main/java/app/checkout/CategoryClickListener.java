/*
 * Opens a new ProductListFragment for the tapped entry, built from the view's tag as a string and
 * the current searchTerm, with the title in the "headertitle" argument. The tag must be non-null
 * and the activity must be a HomeActivity.
 */
package app.checkout;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ellato.wcsandroid.HomeActivity;

public class CategoryClickListener implements View.OnClickListener {

	public final ProductListFragment fragment;
	public final String title;

	public CategoryClickListener(ProductListFragment fragment, String title) {
		this.fragment = fragment;
		this.title = title;
	}
	
	@Override
	public void onClick(View v) {

		final Fragment listFragment = new ProductListFragment(v.getTag()
				.toString(), fragment.searchTerm, "SEARCH_IN_CATEGORY");
		Bundle arguments = new Bundle();
		arguments.putString("headertitle", title);
		listFragment.setArguments(arguments);
		((HomeActivity) fragment.getActivity()).showFragment(listFragment, true);

	}

}
