/*
 * Error listener for suggestion requests that does nothing on failure and keeps no reference to
 * the fragment it receives.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SuggestionsErrorListener implements Response.ErrorListener {
    public SuggestionsErrorListener(SearchFragment fragment) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
