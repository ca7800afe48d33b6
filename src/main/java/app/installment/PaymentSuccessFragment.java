/*
 * Shows the details of a confirmed installment payment, which arrives as a Parcelable
 * PaymentResponse, and offers two buttons that leave the screen by popping the back stack.
 * onCreate reads the response from the arguments, onCreateView fills the text views from it, and
 * the fragment handles both button clicks itself. Pressing back instead starts HomeActivity and
 * finishes the current activity.
 */
package app.installment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.checkout.BaseFragment;
import app.model.PaymentResponse;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import java.util.Locale;

public class PaymentSuccessFragment extends BaseFragment implements View.OnClickListener {
    public TextView nameView, authCodeView, bankNameView, paymentIdView, amountView, dateView, paymentIdValueView, referenceNoView, statusView;
    public Button logoutButton, summaryButton;
    public PaymentResponse paymentResponse;

    /**
     * Starts a fresh HomeActivity and finishes the current one before returning false.
     */
    @Override
    public boolean handleBackPressed() {
        Intent i = new Intent(getActivity(), HomeActivity.class);
        startActivity(i);
        getActivity().finish();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // KnetPaymentFragment sets this on the confirmOrder path; it stays null without
            // arguments, which leaves every view showing its layout text.
            paymentResponse = bundle.getParcelable("success_Response");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_sucess, null);
        setSubtitle("Payment Confirmation");
        ((HomeActivity) getActivity()).historyView.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).overflowButton.setVisibility(View.GONE);
        nameView = view.findViewById(R.id.txt_fragment_transaction_sucess_name);
        authCodeView = view.findViewById(R.id.txt_fragment_transaction_sucess_authcode);
        bankNameView = view.findViewById(R.id.txt_fragment_transaction_sucess_bankname);
        paymentIdView = view.findViewById(R.id.txt_fragment_transaction_sucess_id);
        amountView = view.findViewById(R.id.txt_fragment_transaction_sucess_amount);
        dateView = view.findViewById(R.id.txt_fragment_transaction_sucess_date);
        statusView=view.findViewById(R.id.txt_fragment_transaction_sucess_status);
        logoutButton = view.findViewById(R.id.btn_fragment_transaction_sucess_logout);
        referenceNoView = view.findViewById(R.id.txt_fragment_transaction_sucess_referenceno);
        paymentIdValueView = view.findViewById(R.id.txt_fragment_transaction_sucess_paymentid);
        summaryButton = view.findViewById(R.id.btn_fragment_transaction_sucess_summary);
        logoutButton.setOnClickListener(this);
        summaryButton.setOnClickListener(this);
        if (paymentResponse!=null) {
            // Nothing is filled unless the response has a customer with a name; once that holds,
            // the other fields are set as they are.
            if (paymentResponse.customer != null && paymentResponse.customer.name != null) {
                nameView.setText(paymentResponse.customer.name);
                bankNameView.setText(paymentResponse.bankName);
                statusView.setText(paymentResponse.status);
                dateView.setText(paymentResponse.date);
                authCodeView.setText(paymentResponse.authCode);
                paymentIdValueView.setText(paymentResponse.paymentIdValue);
                referenceNoView.setText(paymentResponse.referenceNo);
                if (paymentResponse.amount != null) {
                    // The amount arrives as a string and is shown with three decimals after the
                    // currency label; for example, "12.5" becomes "12.500".
                    Float amount = Float.parseFloat(paymentResponse.amount);
                    String payment = String.format(Locale.ENGLISH, "%.3f", amount);
                    amountView.setText(getString(R.string.Rs) + " " + payment);
                }
                paymentIdView.setText(paymentResponse.paymentId);
            }
        }


        return view;
    }

    @Override
    public void onClick(View view) {
        // Logout pops four back-stack entries and summary pops three. Each count must match the
        // number of screens pushed since that button's destination, so adding or removing a screen
        // in this flow changes where the buttons land.
        switch (view.getId()) {
            case R.id.btn_fragment_transaction_sucess_logout:
                for (int i = 0; i < 4; i++) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.btn_fragment_transaction_sucess_summary:
                for (int i = 0; i < 3; i++) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
        }
    }
}
