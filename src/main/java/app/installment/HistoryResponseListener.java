/*
 * Shows the installment-history content: MarketingParser pulls the text out of the JSON reply, and
 * the text is rendered as HTML into the fragment's historyTextView. If anything throws, the
 * exception is logged and, when the fragment is still attached, a fixed string resource is shown
 * instead.
 */
package app.installment;

import android.text.Html;
import android.widget.TextView;

import com.android.volley.Response;
import com.ellato.wcsandroid.R;

import org.json.JSONObject;

import app.util.LoadingDialog;
import marketing.content.MarketingParser;

public class HistoryResponseListener implements Response.Listener<JSONObject>{
    public final InstallmentHistoryFragment historyFragment;
    public final LoadingDialog progressDialog;

    public HistoryResponseListener(InstallmentHistoryFragment historyFragment, LoadingDialog progressDialog) {
        this.historyFragment = historyFragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        try{
            progressDialog.dismiss();
            // The extracted text is treated as HTML markup by Html.fromHtml and shown as spannable
            // text.
            String textFromJson = MarketingParser.getMarketingText(response);
            historyFragment.historyTextView.setText(Html.fromHtml(textFromJson), TextView.BufferType.SPANNABLE);
        }catch(Exception ex){
            ex.printStackTrace();
            // The fallback text is set only while the fragment is attached, because getResources
            // needs an attached fragment.
            if (historyFragment.isAdded()) historyFragment.historyTextView.setText(historyFragment.getResources().getString(R.string.large_text));
            progressDialog.dismiss();
        }
    }
}
