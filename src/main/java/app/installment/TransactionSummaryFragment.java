/*
 * Lets the user enter an amount to pay against the selected invoices, shows the running final
 * payment, and sends a compose-payment request whose reply opens the KNET page. Invoice data,
 * civil ID, customer number and email come from the arguments read in onCreate. onCreateView fills
 * in the due amounts and registers this fragment as both text watcher and click listener. Each
 * edit updates finalPaymentView, and onClick sends that displayed total, so the request depends on
 * the watcher having run; PaymentResponseListener and PaymentErrorListener read loadingDialog,
 * civilId, customerNo and email from here.
 */
package app.installment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.checkout.BaseFragment;
import app.util.LoadingDialog;
import app.model.InvoiceResponse;
import app.ui.DecimalInputFilter;
import app.util.StringUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.Locale;

public class TransactionSummaryFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    public TextView lateChargesView, payNowView, finalPaymentView, totalDueView;
    public InvoiceResponse invoiceResponse;
    public EditText amountInput;
    /**
     * Passed unchanged as the invoiceNos query value.
     */
    public String invoiceData = "";
    /**
     * Created on each valid Pay click and dismissed by the payment listeners.
     */
    public LoadingDialog loadingDialog;
    public String civilId = "";
    public String customerNo = "";
    public String email = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            invoiceResponse = bundle.getParcelable("invoice_response_key");
            invoiceData = bundle.getString("invoice_data");
            civilId = bundle.getString("civilid");
            customerNo = bundle.getString("customerno");
            email = bundle.getString("email");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transactionsummary, null);
        ((HomeActivity) getActivity()).historyView.setVisibility(View.VISIBLE);
        setSubtitle("Payment");
        finalPaymentView = view.findViewById(R.id.txt_fragment_transcsummary_finalpayment);
        lateChargesView = view.findViewById(R.id.txt_fragment_transcsummary_latecharges);
        payNowView = view.findViewById(R.id.txt_fragment_transcsummary_totaldue_paynow);
        totalDueView = view.findViewById(R.id.txt_fragment_transcsummary_totaldue);
        amountInput = view.findViewById(R.id.et_fragment_transcsummary_totaldue_enteramount);
        Button btn = view.findViewById(R.id.btn_fragment_transcsummary_pay);
        btn.setOnClickListener(this);
        // The input filter and watcher are attached only when invoice data exists. Late charges
        // and pay-now both show amountDue, while totalDue goes to its own view.
        if (invoiceResponse != null) {
            lateChargesView.setText(getActivity().getString(R.string.Rs) + " " + String.valueOf(invoiceResponse.amountDue));
            payNowView.setText(getActivity().getString(R.string.Rs) + " " + String.valueOf(invoiceResponse.amountDue));
            totalDueView.setText(getActivity().getString(R.string.Rs) + " " + String.valueOf(invoiceResponse.totalDue));
            amountInput.setFilters(new InputFilter[]{new DecimalInputFilter(6, 3)});
            amountInput.addTextChangedListener(this);
        }
        return view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When no decimal point has been typed, input is capped at five whole digits: "100000"
        // parses above 99999, so its last digit is dropped and "10000" is set back. Setting the
        // text calls this method again with the shorter value, which passes the cap and updates
        // the total.
        String content = s.toString();
        if (content != null && !content.isEmpty() && !content.equals("")) {
            if (!content.contains(".")) {
                Float number = Float.parseFloat(content);
                if (number > 99999.0 && !content.substring(content.length() - 1).equals(".")) {
                    content = content.substring(0, content.length() - 1);
                    amountInput.setText(content);
                    amountInput.setSelection(amountInput.getText().length());
                }
            }
            try {
                // The total is amountDue plus the entered amount, shown to three decimals; with
                // amountDue 12.5 and input "3" it reads "15.500". Text that is not a number, such
                // as a lone ".", throws, is only logged, and leaves the previous total in place.
                Double amountEntered = Double.parseDouble(content);
                Double finalPayment = invoiceResponse.amountDue + amountEntered;
                final String finalPaymentString = String.format(Locale.ENGLISH, "%.3f", finalPayment);
                finalPaymentView.setText(getActivity().getString(R.string.Rs) + " " + finalPaymentString);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onClick(View view) {
        // -1.0 marks an entry that could not be parsed, and it stays when parsing fails.
        Double amount = -1.0;
        try {
            amount = Double.parseDouble(amountInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty input gets the enter-amount message first; a failed parse or a zero amount gets
        // the valid-amount message.
        if (StringUtils.isEmpty(amountInput)) {
            Toast.makeText(getActivity(), getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
        } else if (amount == -1.0 || amount == 0.0) {
            Toast.makeText(getActivity(), getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();

        } else {
            // The amount sent is the displayed final payment with the currency label and its space
            // stripped off, not the raw input.
            String finalPayment = finalPaymentView.getText().toString();
            finalPayment = finalPayment.replace(getActivity().getString(R.string.Rs) + " ", "");
            loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);


            String urlInstallment= "https://www.shop.example/wcs/resources/store/10001/installment/installmentPaymentCompose?";
            // The email is URI-encoded with '@' left as is, while the other values are appended
            // directly.
            String finalurl = urlInstallment + "invoiceNos=" + invoiceData + "&customerNo=" + customerNo + "&civilId=" + civilId + "&finalPayment=" + finalPayment + "&emailId=" + android.net.Uri.encode(this.email, "@") + "&paymentMethod=Knet&fromPage=composePayment&responseFormat=json&tag=Mobile";


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, finalurl, null,
                    new PaymentResponseListener(TransactionSummaryFragment.this), new PaymentErrorListener(TransactionSummaryFragment.this));

            //Setting the timeout in request
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request uses Volley's default retry count with a 50000 ms timeout, and its reply
            // goes to PaymentResponseListener, which opens the KNET page.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "AL_YOUSIFI"/* tag */);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {


    }
}
