/*
 * Shows a customer's installment account with its unpaid invoices, lets the user tick invoices,
 * and sends the ticked ones for a payment summary. onCreateView binds the views and shows the
 * previous transaction's details if onActivityResult stored one. It then requests the account
 * details; CreditsResponseListener stores the reply in accountData and calls populateAccountData,
 * which inflates one row per invoice. Each row checkbox carries its list position, and
 * InvoiceCheckListener keeps selectedInvoiceIndices in step with the ticks. onClick checks the
 * email and the selection, then requests a summary for the selected invoice numbers and passes the
 * reply to InvoiceSummaryListener.
 */
package app.installment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.checkout.BaseFragment;
import app.model.CreditsResponse;
import app.model.InvoiceItem;
import app.model.PaymentResponse;
import app.util.LoadingDialog;
import app.util.StringUtils;

public class AccountSummaryFragment extends BaseFragment implements OnClickListener{
    /**
     * Used as the index of the first invoice row in setAllInvoicesChecked.
     */
    public static final int DEFAULT_FLAG = 0;
    public TextView nameText, welcomeNameText, blockedAccountText, civilIdText, customerNoText, mobileText, amountLeftText;
    //transaction related
    public TextView transactionIdText, amountText, paymentIdText, dateText, statusText, referenceText, bankNameText, trackingIdText;
    public AppCompatCheckBox selectAllCheckBox;
    public EditText emailField;
    public List<InvoiceItem> invoiceItems;
    /**
     * Positions in accountData.invoices of the ticked rows, in the order they were ticked;
     * getInvoiceNumbers joins them in this order.
     */
    public List<Integer> selectedInvoiceIndices;
    public Button submitButton, logoutButton;
    public String civilId = null, customerNo = null;
    public CreditsResponse accountData = null;
    /**
     * Set by onActivityResult; when non-null, the next onCreateView shows the transaction block
     * instead of the heading.
     */
    public PaymentResponse failureResponse = null;
    public LoadingDialog progressDialog;
    public LinearLayout successLayout, mainLayout, invoiceListLayout, selectAllLayout, headingLayout;
    public String trackingId;

    /**
     * Dismisses only a dialog that is currently showing, so a second call, or a call before any
     * dialog exists, does nothing.
     */
    public static void dismissProgress(AccountSummaryFragment fragment) {
        ProgressDialog dialog = fragment.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created once per fragment instance, so a selection outlives a rebuilt
        // view; populateAccountData re-ticks rows whose index is already in
        // selectedInvoiceIndices.
        invoiceItems = new ArrayList<>();
        selectedInvoiceIndices = new ArrayList<>();
        // Request code 111 is the value onActivityResult checks before reading the returned
        // intent.
        setTargetFragment(new AccountSummaryFragment(),111);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The same keys that InvoiceSummaryListener writes for the next screen; a missing key
            // leaves the field null, and string concatenation then puts the text "null" into the
            // request URL.
            civilId = bundle.getString("civilid");
            customerNo = bundle.getString("customerno");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_accountsummary_installment, null);
        setSubtitle("Credit Account Summary");
        // The cast throws ClassCastException if the host activity is not a HomeActivity.
        HomeActivity homeActivity= (HomeActivity) getActivity();
        View historyView = homeActivity.historyView;
        if (historyView != null) {
            historyView.setVisibility(View.VISIBLE);
        }
        mainLayout = (LinearLayout)rootView.findViewById(R.id.lineaMain);
        selectAllLayout = (LinearLayout)rootView.findViewById(R.id.linearlayout_fragment_accountsummary_selectall);
        successLayout = (LinearLayout)rootView.findViewById(R.id.linearNotCaptured);
        amountLeftText = (TextView)rootView.findViewById(R.id.txt_fragment_accountsummary_amountleft);
        selectAllCheckBox = (AppCompatCheckBox)rootView.findViewById(R.id.checkbox_fragment_accountsummary_selectall);
        logoutButton = (Button)rootView.findViewById(R.id.btn_fragment_accountsummary_logout);
        nameText = (TextView)rootView.findViewById(R.id.txt_fragment_accountsummary_name);
        welcomeNameText = (TextView)rootView.findViewById(R.id.txt_welcome_name);
        blockedAccountText =(TextView)rootView.findViewById(R.id.txtBlockedAccount);
        invoiceListLayout = (LinearLayout)rootView.findViewById(R.id.linear_activity_credits);
        headingLayout = (LinearLayout)rootView.findViewById(R.id.linearHeading);
        civilIdText = (TextView)rootView.findViewById(R.id.txt_fragment_accountsummary_civilid);
        customerNoText = (TextView)rootView.findViewById(R.id.txt_fragment_accountsummary_customerno);
        mobileText = (TextView)rootView.findViewById(R.id.txt_fragment_accountsummary_mobile);
        emailField = (EditText)rootView.findViewById(R.id.et_fragment_accountsummary_email);
        submitButton = (Button)rootView.findViewById(R.id.btn_fragment_accountsummary_submit);
        trackingIdText= (TextView)rootView.findViewById(R.id.txt_fragment_transaction_sucess_trackingid);
        bankNameText= (TextView)rootView.findViewById(R.id.txt_fragment_transaction_sucess_bankname);
        transactionIdText = (TextView)rootView.findViewById(R.id.txt_fragment_transaction_sucess_id);
        amountText = (TextView)rootView.findViewById(R.id.txt_fragment_transaction_sucess_amount);
        dateText = (TextView)rootView.findViewById(R.id.txt_fragment_transaction_sucess_date);
        statusText = (TextView)rootView.findViewById(R.id.txt_fragment_transaction_sucess_status);
        referenceText = (TextView)rootView.findViewById(R.id.txt_fragment_transaction_sucess_referenceno);
        paymentIdText = (TextView)rootView.findViewById(R.id.txt_fragment_transaction_sucess_paymentid);
        // When a result came back through onActivityResult, the payment's bank, status, date, ids
        // and reference fill the transaction block.
        if(failureResponse!=null) {
            successLayout.setVisibility(View.VISIBLE);
            bankNameText.setText(failureResponse.bankName);
            statusText.setText(failureResponse.status);
            dateText.setText(failureResponse.date);
            paymentIdText.setText(failureResponse.paymentIdValue);
            trackingIdText.setText(trackingId);
            referenceText.setText(failureResponse.referenceNo);
            if (failureResponse.amount != null) {
                // The amount string is parsed as a float and shown with three decimals, so "12.5"
                // becomes "12.500"; a non-numeric value throws NumberFormatException.
                String amount = String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(failureResponse.amount));
                amountText.setText(getString(R.string.Rs) + " " + amount);
            }
            transactionIdText.setText(failureResponse.paymentId);
            successLayout.setVisibility(View.VISIBLE);
        }else {
            headingLayout.setVisibility(View.VISIBLE);
        }
        //transaction ends


        progressDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);
        // civilId and customerNo are joined into the query string as they are, without URL
        // encoding.
        String url = "https://www.shop.example/wcs/resources/store/10001/installment/installmentDetails?&civilId="+civilId+"&customerNo="+customerNo+"&responseFormat=json&tag=Mobile";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new CreditsResponseListener(this), new CreditsErrorListener(this));
        // 50000 ms timeout with one retry and a backoff multiplier of 1.0, so the retry also waits
        // up to 50 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // The reply goes to CreditsResponseListener, which fills accountData and builds the
        // invoice rows; failures go to CreditsErrorListener.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "STORE_TAG");
        //clickListeners
        submitButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        // Ticking or clearing select-all sets every row checkbox, and each real change fires that
        // row's InvoiceCheckListener, which fills or empties selectedInvoiceIndices.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setAllInvoicesChecked(true);
                }else{
                    setAllInvoicesChecked(false);
                }
                // setChecked with the state the box already has fires no listener, so this does
                // not recurse.
                selectAllCheckBox.setChecked(isChecked);
            }
        });
        return rootView;
    }
    /**
     * Walks every child row from index 0 when at least one row exists; rows already in the
     * requested state fire no listener, so no index is added twice.
     */
    public final void setAllInvoicesChecked(boolean makeInvoiceChecked) {
        if(invoiceListLayout.getChildCount()>= DEFAULT_FLAG+1){
            for(int i = DEFAULT_FLAG; i < invoiceListLayout.getChildCount(); i++){
                View itemView = invoiceListLayout.getChildAt(i);
                CheckBox itemCheckBox = (CheckBox)itemView.findViewById(R.id.cb_listitem_invoice_totalbalance);

                if(makeInvoiceChecked){
                    itemCheckBox.setChecked(true);
                }else{
                    itemCheckBox.setChecked(false);
                }
            }
        }
    }
    /**
     * Needs accountData and accountData.account to be non-null and amountLeft to parse as a
     * number; it runs once the credits request has succeeded.
     */
    public final void populateAccountData(){
        mainLayout.setVisibility(View.VISIBLE);
        String amountLeft = String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(accountData.account.amountLeft));
        amountLeftText.setText(amountLeft);
        welcomeNameText.setText(accountData.account.name);

        boolean disableInvoiceFlag = false;
        // a blocked account cannot select or pay invoices
        if(accountData.account.blockedFlag!=null && accountData.account.blockedFlag.equals("X")){
            blockedAccountText.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            // Later used to hide every row checkbox, so nothing on a blocked account can be
            // selected.
            disableInvoiceFlag = true;
        }
        if(accountData.invoices!=null && accountData.invoices.size()>=1){
            // A copy goes into the field; the local list declared next shadows the field's name
            // inside this block.
            invoiceItems.addAll(accountData.invoices);
            List<InvoiceItem> invoiceItems = accountData.invoices;
            for(int i = 0; i< invoiceItems.size(); i++){
                InvoiceItem invoiceItem = invoiceItems.get(i);
                /**get and inflate layout*/
                int currentPosition = i;
                View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_invoices, null);
                TextView fineText = (TextView) rootView.findViewById(R.id.txt_listitem_invoice_fine);
                TextView dueAmountText = (TextView) rootView.findViewById(R.id.txt_listitem_invoice_dueamount);
                TextView dueDateText = (TextView) rootView.findViewById(R.id.txt_listitem_invoice_duedate);
                TextView invoiceNumberText = (TextView) rootView.findViewById(R.id.txt_listitem_invoice_number);
                TextView totalBalanceText = (TextView) rootView.findViewById(R.id.txt_listitem_invoice_totalbalance);
                AppCompatCheckBox totalBalanceCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.cb_listitem_invoice_totalbalance);
                if(disableInvoiceFlag){
                    totalBalanceCheckBox.setVisibility(View.GONE);
                }
                String dueAmount = String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(invoiceItem.dueAmount));
                String totalBalance = String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(invoiceItem.totalBalance));
                // Restores ticks from an earlier selection; this happens before the listener is
                // attached below, so the index is not added to the list again.
                if(selectedInvoiceIndices.size()>=1){
                    for(int j = 0; j<selectedInvoiceIndices.size(); j++){
                        if(selectedInvoiceIndices.get(j).equals(currentPosition)){
                            totalBalanceCheckBox.setChecked(true);
                        }
                    }
                }
                /**populate views*/
                dueAmountText.setText(getActivity().getString(R.string.Rs) + " " + dueAmount);
                dueDateText.setText(invoiceItem.dueDate);
                fineText.setText(getActivity().getString(R.string.Rs)+" "+invoiceItem.fine);
                invoiceNumberText.setText(invoiceItem.invoiceNumber);
                totalBalanceText.setText(getActivity().getString(R.string.Rs) + " " + totalBalance);
                // The row's position is the tag that InvoiceCheckListener reads, tying each
                // checkbox to accountData.invoices.get(i).
                totalBalanceCheckBox.setTag(currentPosition);
                /**add listner to invoice checkbox*/
                totalBalanceCheckBox.setOnCheckedChangeListener(new InvoiceCheckListener(this));
                /**add the inflated row layout to invoices layout*/
                invoiceListLayout.addView(rootView);
            }
        }
        nameText.setText(accountData.account.name);
        mobileText.setText(accountData.account.mobile);
        customerNoText.setText(accountData.account.customerNo);
        civilIdText.setText(accountData.account.civilId);
        if(accountData.account.email!=null && !accountData.account.email.isEmpty()){
            emailField.setText(accountData.account.email);
        }
    }
    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tapping the select-all row flips the box; its own change listener also calls
        // setAllInvoicesChecked, and the second call finds every row already set and changes
        // nothing.
        if(v.getId()==R.id.linearlayout_fragment_accountsummary_selectall){
            if(selectAllCheckBox.isChecked()){
                selectAllCheckBox.setChecked(false);
                setAllInvoicesChecked(false);
            }else{
                selectAllCheckBox.setChecked(true);
                setAllInvoicesChecked(true);
            }
        }else if(v.getId()==R.id.btn_fragment_accountsummary_logout){
            // Logging out just pops this screen off the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }else{
            Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\."+
                    "[a-zA-Z0-9_+&*-]+)*@" +
                    "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                    "A-Z]{2,7}$");
            // Checks run in order: empty field, bad format, then no invoice selected; only the
            // first failing one shows a toast.
            if(StringUtils.isEmpty(emailField)){
                //null or empty field
                Toast.makeText(getActivity(), getString(R.string.enter_emailaddress), Toast.LENGTH_SHORT).show();
            }else if(!(emailPattern.matcher(emailField.getText().toString()).matches())){
                //invalid email address
                Toast.makeText(getActivity(), getString(R.string.enter_valid_emailaddress), Toast.LENGTH_SHORT).show();
            }else if(selectedInvoiceIndices.size()<=0){
                Toast.makeText(getActivity(), getString(R.string.select_invoice), Toast.LENGTH_SHORT).show();
            }else {
                progressDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);
                String invoiceNumbers = getInvoiceNumbers();
                // Selected invoice numbers are joined with "_" by getInvoiceNumbers; with invoices
                // "A","B","C" and rows 2 then 0 ticked, invoiceNos is "C_A".
                String url = "https://www.shop.example/wcs/resources/store/10001/installment/installmentSummary?invoiceNos=" + invoiceNumbers + "&dueDate=999&civilId=" + accountData.account.civilId + "&customerNo=" + accountData.account.customerNo + "&tag=Mobile";
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new InvoiceSummaryListener(this), new InvoiceErrorListener(this));
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                AppController.getInstance().addToRequestQueue(jsonObjectRequest, "STORE_TAG");
            }
        }
    }

    // joins the invoice numbers of the selected rows with "_"
    public final String getInvoiceNumbers()
    {
        String invoiceNumbers = "";
        // Each stored index must be a valid position in accountData.invoices, or get throws
        // IndexOutOfBoundsException.
        for(int i:selectedInvoiceIndices){
            String invoiceNumber = accountData.invoices.get(i).invoiceNumber;
            // The first number starts the string and later ones are prefixed with "_"; an empty
            // selection returns "".
            if(invoiceNumbers.equals("")){
                invoiceNumbers = invoiceNumber;
            }else{
                invoiceNumbers = invoiceNumbers+"_"+invoiceNumber;
            }
        }
        return invoiceNumbers;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Only the request code set in onCreate with a RESULT_OK result is handled; data is read
       // without a null check.
       if(requestCode==111 && resultCode == Activity.RESULT_OK)
       {
           // The stored failureResponse and trackingId are read when onCreateView next builds the
           // view.
           headingLayout.setVisibility(View.GONE);
           failureResponse = data.getParcelableExtra("failure_Response");
           trackingId=data.getStringExtra("tracking_id");

       }
    }

    /**
     * The target fragment is cleared to null with request code -1.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // the target fragment is dropped before the state is saved
        setTargetFragment(null, -1);
        }
    }
