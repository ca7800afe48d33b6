/*
 * Error listener that discards every failure; the cart fragment passed in is neither stored nor
 * used.
 */
package app.checkout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NoOpErrorListener implements Response.ErrorListener {

    public NoOpErrorListener(CartFragment cartFragment) {
        //Nothing to do
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        //Nothing to do
    }
}
