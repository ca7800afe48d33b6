/*
 * Validates the contact form in the bound fragment when the send button is clicked and, if every
 * check passes, posts the fields as JSON to the contact endpoint on the shared request queue.
 * Replies go to the response and error listeners built for the same fragment. A loading dialog is
 * shown on the home activity just before the request is built.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import android.util.Patterns;
import android.view.View;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;


import org.json.JSONObject;

/**
 * ContactUsFragment send button click listener
 */
public class ContactSubmitListener implements View.OnClickListener {

    public final ContactUsFragment fragment;

    public ContactSubmitListener(ContactUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Each failed check clears this flag without returning early, so every invalid field gets
        // its own error in a single click.
        boolean valid = true;

        if (fragment.nameField.getText().toString().isEmpty()) {
            fragment.nameField.setError(fragment.getString(R.string.valid_name));
            valid = false;
        }

        if (!fragment.emailField.getText().toString().isEmpty()) {

            String check = fragment.emailField.getText().toString();

            if (check == null || check.trim().equals("") || !Patterns.EMAIL_ADDRESS.matcher(check).matches()) {
                fragment.emailField.setError(fragment.getString(R.string.valid_email));
                valid = false;
            }


        } else {

            fragment.emailField.setError(fragment.getString(R.string.valid_email));
            valid = false;

        }

        if (fragment.subjectField.getText().toString().isEmpty()) {
            fragment.subjectField.setError(fragment.getString(R.string.valid_subject));
            valid = false;
        }

        if (fragment.commentsField.getText().toString().isEmpty()) {
            fragment.commentsField.setError(fragment.getString(R.string.valid_comments));
            valid = false;
        }

        // The keyboard is hidden whether or not validation passed.
        fragment.hideKeyboard();
        if (valid) {

            ((HomeActivity) fragment.getActivity()).showLoading(fragment.getString(R.string.pleasewait));

            JSONObject object = new JSONObject();
            try {

                // Phone is the one field with no check, so it may be sent empty.
                object.put("telephone", fragment.phoneField.getText());
                object.put("comment", fragment.commentsField.getText());
                object.put("name", fragment.nameField.getText());
                object.put("email", fragment.emailField.getText());
                object.put("subject", fragment.subjectField.getText());
                object.put("recipientEmail", fragment.getString(R.string.email_recipient_contactus));

                object.toString();

            } catch (Exception ignored) {
                return;
            }

            Request<JSONObject> postContactRequest = new ContactUsTokenRequest(fragment, Request.Method.POST,
                    "https://www.store.example/wcs/resources/store/10001/contactus/postContactDetails", object,
                    new ContactUsResponseListener(fragment), new ContactUsErrorListener(fragment));

            // Caching is off so the POST always reaches the server.
            postContactRequest.setShouldCache(false);
            // The timeout starts at 50000 ms, with one retry; a backoff multiplier of 1.0 makes
            // Volley add the current timeout to itself, so the retry waits 100000 ms.
            postContactRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));

            AppController.getInstance().addToRequestQueue(postContactRequest, "EXAMPLE_STORE");

        }

    }
}
