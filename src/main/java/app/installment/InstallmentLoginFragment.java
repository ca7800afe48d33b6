/*
 * Collects a civil ID and customer number, sends them as a GET sign-in request through the
 * app-wide Volley queue, and moves to the account summary when the reply reports a successful
 * login. The click handler shows a loading dialog and stores it in loadingDialog, which
 * LoginResponseListener and LoginErrorListener later dismiss. Those listeners hold this fragment,
 * and on success they call openInstallmentSummary, which reads the two fields, so the fields must
 * still hold the entered values when the reply arrives.
 */
package app.installment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.checkout.BaseFragment;
import app.util.LoadingDialog;
import app.login.AccountActivity;
import app.util.StringUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

public class InstallmentLoginFragment extends BaseFragment {

    /**
     * Read again by openInstallmentSummary after the reply arrives, which is why they are fields
     * rather than locals.
     */
    public EditText civilIdField, customerNoField;
    /**
     * Set when a request starts and dismissed by whichever listener receives the reply; it stays
     * null until the first valid click.
     */
    public LoadingDialog loadingDialog;


    /**
     * Create the views, initialize member variables
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_login_installment, null);
        setSubtitle("Installment Heading");
        setHasOptionsMenu(true);
        civilIdField = view.findViewById(R.id.etLogonId);
        customerNoField = view.findViewById(R.id.etLogonPassword);

        Button signInButton = view.findViewById(R.id.btnLogin);
        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields must be filled before anything is sent; otherwise only a toast is
                // shown, and no dialog or request is created.
                if (StringUtils.isEmpty(civilIdField) || StringUtils.isEmpty(customerNoField)) {

                    Toast.makeText(getActivity(), "Please enter required fields", Toast.LENGTH_SHORT).show();

                } else {
                    loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);
                    String civilId = civilIdField.getText().toString();
                    String customerNo = customerNoField.getText().toString();

                    String urlInstallment= "https://www.shop.example/wcs/resources/store/10001/installment/signInOut?";
                    // The query carries both credentials plus fixed sign-in flags asking for a
                    // JSON response.
                    String finalurl = urlInstallment + "&civilId=" + civilId + "&customerNo=" + customerNo+"&signInOrOut=signIn&URL=/&responseFormat=json&errorURL=/&tag=Mobile";


                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, finalurl, null,
                            new LoginResponseListener(InstallmentLoginFragment.this), new LoginErrorListener(InstallmentLoginFragment.this));

                    //Setting the timeout in request
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            50000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // Success and failure go to separate listener classes that each keep a
                    // reference to this fragment.
                    AppController.getInstance().addToRequestQueue(jsonObjectRequest, "AL_YOUSIFI"/* tag */);
                }
            }
        });
        return view;
    }

    /**
     * Copies both field values into the summary fragment's arguments before clearing the fields,
     * so swapping these steps would pass empty strings. LoginResponseListener calls it when
     * loginFlag is "true", and the host activity must be an AccountActivity for the cast to
     * succeed.
     */
    public static void openInstallmentSummary(InstallmentLoginFragment fragment) {

        Fragment summaryFragment = new AccountSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("civilid", fragment.civilIdField.getText().toString());
        bundle.putString("customerno", fragment.customerNoField.getText().toString());

        fragment.civilIdField.setText("");
        fragment.customerNoField.setText("");
        summaryFragment.setArguments(bundle);
        ((AccountActivity) fragment.getActivity()).replaceFragment(summaryFragment, true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_installment_login, menu);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the history item is handled; it opens InstallmentHistoryFragment, and false is
        // returned in every case.
        if (item.getItemId() == R.id.action_history) {
            ((AccountActivity) getActivity()).replaceFragment(new InstallmentHistoryFragment(), true);

        }
        return false;
    }


}
