/*
 * Handles a successful content response for the contact fragment by dismissing the loading dialog
 * and extracting HTML with the marketing parser. The HTML is loaded into the web view and also
 * rendered as spanned text with tappable links. If any step throws, the dialog is still dismissed
 * and the text view falls back to the large_text string.
 */
package app.checkout;

import com.android.volley.Response;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import marketing.content.MarketingParser;

import org.json.JSONObject;

/**
 * get html success response listener
 */
public class HtmlResponseListener implements Response.Listener<JSONObject> {

    public final ContactUsFragment fragment;

    public HtmlResponseListener(ContactUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {

        // A detached fragment has no views to update, so the response is dropped.
        if (!fragment.isAdded()) return;
        try {

            ((HomeActivity) fragment.getActivity()).dismissLoadingDialog();

            if (fragment.isAdded()) {

                Spanned res;
                String html = MarketingParser.getMarketingText(response);

                fragment.webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                // API 24 and up use the overload that takes a mode flag; older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    res = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    res = Html.fromHtml(html);
                }

                fragment.textViewData.setText(res);
                // Without this movement method, links in the spanned text would not respond to
                // taps.
                fragment.textViewData.setMovementMethod(LinkMovementMethod.getInstance());

            }
        } catch (Exception e) {

            e.printStackTrace();
            ((HomeActivity) fragment.getActivity()).dismissLoadingDialog();
            // The fallback text is set only when the fragment is still attached.
            if (fragment.isAdded())
                fragment.textViewData.setText(fragment.getResources().getString(R.string.large_text));

        }

    }
}
