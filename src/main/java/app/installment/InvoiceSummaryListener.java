/*
 * Handles the invoice-summary reply: when the fragment is still attached, it closes the loading
 * dialog, parses the JSON with Gson into an InvoiceResponse and opens TransactionSummaryFragment.
 * The new screen gets the parsed response, the customer and civil ids, the joined invoice numbers
 * and the entered email as arguments.
 */
package app.installment;

import android.os.Bundle;

import com.android.volley.Response;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.login.AccountActivity;
import androidx.fragment.app.Fragment;
import app.model.InvoiceResponse;

public class InvoiceSummaryListener implements Response.Listener<JSONObject> {
    public final AccountSummaryFragment fragment;
    public InvoiceSummaryListener(AccountSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        //all right, time to open the transaction page;
        if(fragment.isAdded()) {
            AccountSummaryFragment.dismissProgress(fragment);
            InvoiceSummaryListener.openTransactionPage(response, fragment);
        }
    }
    private static void openTransactionPage(JSONObject jsonObject, AccountSummaryFragment fragment) {
        InvoiceResponse invoiceResponse = new Gson().fromJson(jsonObject.toString(), InvoiceResponse.class);
        if(invoiceResponse!=null){
            Fragment transactionFragment = new TransactionSummaryFragment();
            Bundle data = new Bundle();
            data.putParcelable("invoice_response_key", invoiceResponse);
            // These "customerno" and "civilid" keys are the ones AccountSummaryFragment.onCreate
            // reads from its arguments.
            data.putString("customerno", fragment.accountData.account.customerNo);
            data.putString("civilid", fragment.accountData.account.civilId);
            // Recomputed from the current selection, so it matches the invoiceNos sent in the
            // request only if the ticks have not changed since.
            data.putString("invoice_data", fragment.getInvoiceNumbers());
            data.putString("email", fragment.emailField.getText().toString());
            transactionFragment.setArguments(data);
            ((AccountActivity) fragment.getActivity()).replaceFragment(transactionFragment, true);
        }
    }
}
