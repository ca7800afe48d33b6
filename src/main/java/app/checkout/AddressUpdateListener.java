/*
 * Handles a successful address save from AddressFormFragment. It closes the loading dialog, stores
 * the returned addressId as the app's selectedAddressId, and then saves the extra-details text for
 * that id through updateExtraFields. If that call throws JSONException, the person data is
 * reloaded instead. The updated toast appears whenever the fragment is still added.
 */
package app.checkout;

import com.android.volley.Response;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import org.json.JSONException;
import org.json.JSONObject;


public class AddressUpdateListener implements Response.Listener<JSONObject> {

	public final AddressFormFragment fragment;

	public AddressUpdateListener(AddressFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject response) {
		
		// The loading dialog is dismissed whenever an activity exists, even when isAdded() is false.
		if (fragment.getActivity() != null) {
			((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
		}
		
		if (fragment.isAdded()) {

			// Retrieve response properties
			String selectedId = null;
			// A present but empty addressId is still stored, so selectedAddressId can become "".
			if (response.has("addressId")) {
				selectedId = response.optString("addressId");
				fragment.getAppController().selectedAddressId = selectedId;
			}
            // An absent or empty id skips updateExtraFields, but the toast below is still shown.
            if (selectedId != null && !selectedId.isEmpty()) {
				try {
					AddressFormFragment.updateExtraFields(fragment, selectedId, fragment.extraDetailsField.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
					fragment.loadPersonData();
				}
			}
			
			fragment.showToast(fragment.getString(R.string.shippingaddress_updated));
		}
	}
}
