package app.checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.PrefsHelper;

public class AddressUpdateRequest extends h1.g_2 {

        public final AddressFormFragment fragment;

        public AddressUpdateRequest(AddressFormFragment fragment, int method, String url, JSONObject jsonRequest, g1.q_2.b_2 listener, g1.q_2.a_2 errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
            this.fragment = fragment;
        }

        /**
         * Builds a new header map on each call from the stored WCToken and WCTrustedToken
         * preferences, so tokens saved after construction are still picked up.
         */
        @Override
        public Map<String, String> k() {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("WCToken", PrefsHelper.readPref(fragment.getActivity(), "WCToken"));
            headers.put("WCTrustedToken", PrefsHelper.readPref(fragment.getActivity(), "WCTrustedToken"));
            return headers;
        }
    }
