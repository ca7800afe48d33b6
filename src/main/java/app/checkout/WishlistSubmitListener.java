/*
 * Submits the create-wishlist dialog: it reads the name and description fields, posts them as JSON
 * to the store's wishlist service and closes the dialog. A LoadingDialog is passed to both the
 * success and the error listener, which handle the outcome after this method has returned.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ellato.wcsandroid.utils.AppController;

import org.json.JSONObject;

import app.util.StringUtils;
import app.util.LoadingDialog;

public class WishlistSubmitListener implements View.OnClickListener {

        public final EditText nameField;

        public final EditText descriptionField;

        public final Dialog dialog;

        public final WishlistsFragment fragment;

        public WishlistSubmitListener(WishlistsFragment fragment, EditText editName, EditText editDescription, Dialog dialog) {
            this.fragment = fragment;
            this.nameField = editName;
            this.descriptionField = editDescription;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Returns only when both fields are empty. One filled field is enough to send, and an
            // empty name is sent as an empty string.
            if (StringUtils.isEmpty(nameField) && StringUtils.isEmpty(descriptionField))
                return;

            String name = nameField.getText().toString();
            String description = descriptionField.getText().toString();

            JSONObject jsonRequest = new JSONObject();
            // A JSON error is only printed, and the request still goes out.
            try {
                jsonRequest.put("description", description);
                jsonRequest.put("descriptionName", name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LoadingDialog loadingDialog = LoadingDialog.show(fragment.getActivity(), "Connecting", true, true);

            Request<?> request = new WishlistCreateRequest(fragment, Request.Method.POST, "https://shop.example/wcs/resources/store/10001/wishlist",
                    jsonRequest, new WishlistCreatedListener(fragment, loadingDialog),
                    new WishlistCreateErrorListener(fragment, loadingDialog));
            request.setShouldCache(false);
            // The initial timeout is 5 s with one retry; a multiplier of 1.0 raises the retry's
            // timeout to 10 s.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
            AppController.getInstance().addToRequestQueue(request, "STORE_APP");

            // The dialog closes as soon as the request is queued, without waiting for the
            // response.
            dialog.dismiss();
        }
    }
