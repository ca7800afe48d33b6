/*
 * Screen that loads the installment-history content from the store's content endpoint and shows it
 * in a single text view. The loading dialog it opens is handed to both HistoryResponseListener and
 * HistoryErrorListener, which close it and fill historyTextView or report the error.
 */
package app.installment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.checkout.BaseFragment;
import app.util.LoadingDialog;

public class InstallmentHistoryFragment extends BaseFragment {

    public TextView historyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installmenthistory, null);
        historyTextView = (TextView) view.findViewById(R.id.txt);
        setSubtitle("Account History");
        String url = "https://www.shop.example/wcs/resources/store/10001/espot/Installment_History_Content_Mobile";
        LoadingDialog progressDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new HistoryResponseListener(this, progressDialog), new HistoryErrorListener(this, progressDialog));
        // Caching is turned off, so each visit fetches the content again.
        jsonObjectRequest.setShouldCache(false);
        // 50000 ms timeout, one retry, backoff multiplier 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "STORE_TAG");
        return view;
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
