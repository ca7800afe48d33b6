/*
 * After a contact form is sent successfully, closes the host's loading dialog and shows the
 * success toast. When the fragment is no longer attached, it does neither.
 */
package app.checkout;

import com.android.volley.Response;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;


import org.json.JSONObject;

public class ContactUsResponseListener implements Response.Listener<JSONObject> {

    public final ContactUsFragment fragment;

    public ContactUsResponseListener(ContactUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!fragment.isAdded()) return;
        ((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
        fragment.showToast(fragment.getString(R.string.success_contactussend));
    }
}
