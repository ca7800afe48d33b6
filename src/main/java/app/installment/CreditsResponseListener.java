/*
 * Handles the account-details reply: when the fragment is still attached, it closes the loading
 * dialog and parses the JSON with Gson into a CreditsResponse stored on the fragment.
 * populateAccountData then builds the account fields and invoice rows from that data.
 */
package app.installment;

import com.android.volley.Response;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.model.CreditsResponse;

public class CreditsResponseListener implements Response.Listener<JSONObject> {
    public final AccountSummaryFragment fragment;
    public CreditsResponseListener(AccountSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Dismiss the progress dialog.
        //EXECUTE ONLY IF THE FRAGMENT IS ADDED TO ACTIVITY.
        if(fragment.isAdded()) {
            AccountSummaryFragment.dismissProgress(fragment);
            CreditsResponseListener.handleCreditsResponse(response, fragment);
        }
    }
    private static void handleCreditsResponse(JSONObject response, AccountSummaryFragment fragment) {
        try {
            // Only a reply that contains the "listOfCredits" key is parsed; any other reply leaves
            // accountData as it was and builds no rows.
            if(response.has("listOfCredits")) {
                fragment.accountData = new Gson().fromJson(response.toString(), CreditsResponse.class);
                if (fragment.accountData != null) {
                    fragment.populateAccountData();
                }
            }
        } catch (Exception ex) {
            // Parse or display errors are only logged, so the user sees a screen with no account
            // data and no message.
            ex.printStackTrace();
        }
    }

}
