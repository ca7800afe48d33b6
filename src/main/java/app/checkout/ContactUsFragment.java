/*
 * Fragment that shows either a contact form or a plain information page, chosen by the TYPE
 * argument, and loads the page's content from the store server. onCreateView inflates the layout,
 * wires focus and submit listeners for the form, builds the URL from the type, shows a loading
 * dialog and queues a GET request whose success and failure go to HtmlResponseListener and
 * ContactPageErrorListener. The form fields are public so the submit and response listeners can
 * reach them through the fragment.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.util.OrderStatusHelper;

public class ContactUsFragment extends BaseFragment implements View.OnFocusChangeListener {
    public TextView textViewData;
    public String pageType;
    public Button sendEnquiryButton;
    public TextView nameField;
    public TextView emailField;
    public TextView phoneField;
    public TextView subjectField;
    public TextView commentsField;
    public WebView webView;

    public ContactUsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        View view;
        // TYPE must be present; a missing argument bundle or value throws here before any view
        // exists.
        pageType = getArguments().getString("TYPE");
        if (pageType.equalsIgnoreCase("CONTACTUS")) {
            view = layoutInflater.inflate(R.layout.fragment_contactus, null);
            sendEnquiryButton = (Button) view.findViewById(R.id.btn_sendenquiry);
            nameField = (TextView) view.findViewById(R.id.contactus_name);
            // Each form field shares onFocusChange below, which clears its error when focus
            // leaves.
            nameField.setOnFocusChangeListener(this);
            emailField = (TextView) view.findViewById(R.id.contactus_email);
            emailField.setOnFocusChangeListener(this);
            phoneField = (TextView) view.findViewById(R.id.contactus_phoneno);
            phoneField.setOnFocusChangeListener(this);
            subjectField = (TextView) view.findViewById(R.id.contactus_subject);
            subjectField.setOnFocusChangeListener(this);
            commentsField = (TextView) view.findViewById(R.id.contactus_comments);
            commentsField.setOnFocusChangeListener(this);
            sendEnquiryButton.setOnClickListener(new ContactSubmitListener(this));
        } else {
            view = layoutInflater.inflate(R.layout.fragment_information, null);
        }
        // Both layouts must contain text_view_data and webView, since these lookups run for every
        // type.
        textViewData = (TextView) view.findViewById(R.id.text_view_data);
        webView = (WebView) view.findViewById(R.id.webView);
        String url = OrderStatusHelper.buildUrl("");
        textViewData.setText("");
        // An empty TYPE skips the request and returns the view with blank text; an unmatched
        // non-empty TYPE still fetches the bare base URL. For example RETURN gives base +
        // /ReturnPolicy and marks the return-policy menu item.
        if (!pageType.isEmpty()) {
            if (pageType.equalsIgnoreCase("CONTACTUS")) {
                url = url + "/ContactUsMobile";
                selectNavigationItem(R.string.title_contact_us);
            } else if (pageType.equalsIgnoreCase("RETURN")) {
                selectNavigationItem(R.string.title_return_policy);
                url = url + "/ReturnPolicy";
            } else if (pageType.equalsIgnoreCase("PRIVACY")) {
                selectNavigationItem(R.string.title_privacy_policy);
                url = url + "/PrivacyPolicy";
            } else if (pageType.equalsIgnoreCase("FAQ")) {
                selectNavigationItem(R.string.title_faq);
                url = url + "/FAQ";
            } else if (pageType.equalsIgnoreCase(getActivity().getString(R.string.title_servicecentre))) {
                setSubtitle(getString(R.string.title_servicecentre));

                // Absolute address replacing the base URL rather than extending it.
                url = "https://www.shop.example/webapp/wcs/stores/servlet/StaticPageDisplayView?catalogId=10101&langId=-1&storeId=10001&emsName=ServiceCenterContactUsEspot&title=Store Service Center";

            }
            ((HomeActivity) getActivity()).showLoading(getString(R.string.pleasewait));
            final Request<JSONObject> contactUsHtmlGetRequest = new JsonObjectRequest(Request.Method.GET, url, null, new HtmlResponseListener(this), new ContactPageErrorListener(this));
            contactUsHtmlGetRequest.setShouldCache(false);
            // 50 000 ms timeout, one retry, backoff multiplier 1.0.
            contactUsHtmlGetRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(contactUsHtmlGetRequest, "STORE_APP");
        }
        return view;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Only losing focus clears the error; gaining focus leaves it shown.
        if (!hasFocus) {
            ((TextView) view).setError(null);
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
