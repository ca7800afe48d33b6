/*
 * Success callback for an address delete: if the list fragment is still attached, it reloads the
 * address data through loadPersonData and then closes the loading dialog.
 */
package app.checkout;

import com.android.volley.Response;

import app.util.LoadingDialog;

import org.json.JSONObject;

public class AddressDeleteListener implements Response.Listener<JSONObject> {

    public final AddressListFragment fragment;
    public final LoadingDialog progressDialog;

    public AddressDeleteListener(AddressListFragment fragment, LoadingDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        if(!fragment.isAdded()){
            // A detached fragment returns here, so progressDialog is left undismissed.
            return;
        }
        fragment.loadPersonData();
        progressDialog.dismiss();
    }
}
