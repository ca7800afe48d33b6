/*
 * After a successful address request, it dismisses the given loading dialog when one exists and is
 * showing. It then has the address form reload its person data; the response itself is not read.
 */
package app.checkout;

import com.android.volley.Response;

import app.util.LoadingDialog;

import org.json.JSONObject;

public class ReloadOnSuccessListener implements Response.Listener<JSONObject> {
    public final AddressFormFragment owner;
    public final LoadingDialog dialog;

    public ReloadOnSuccessListener(final AddressFormFragment owner, final LoadingDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        if(this.dialog !=null){

            if(this.dialog.isShowing())

                this.dialog.dismiss();
        }
        owner.loadPersonData();
    }
}
