/*
 * Collects promotion texts from the response's resultList array and, when at least one usable text
 * is found, shows them in the ProductDetailFragment's promotion view. Each entry adds its long
 * description, or its short description when the long one is unusable. Texts are joined with
 * newlines in array order.
 */
package app.checkout;

import com.android.volley.Response;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description success listener
 */
public class PromotionResponseListener implements Response.Listener<JSONObject> {

    public final ProductDetailFragment fragment;

    public PromotionResponseListener(ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        // A detached fragment gets no update, since the views below belong to it.
        if (!fragment.isAdded()) {
            return;
        }
        try {

            if (response.has("resultList")) {

                if (response.optJSONArray("resultList") != null) {

                    JSONArray jsonArray = response.optJSONArray("resultList");

                    if (jsonArray != null && jsonArray.length() != 0) {

                        // It stays null until a usable text is found, so the view is shown only
                        // when at least one entry contributed.
                        String desStrings = null;

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            if (object.has("longDescriptionString") || object.has("descriptionString")) {

                                // A text is usable when it is not the literal "null" in any case
                                // and not blank. optString gives "" for a missing key, which fails
                                // the blank test.
                                if (object.optString("longDescriptionString") != null &&
                                        !object.optString("longDescriptionString").equalsIgnoreCase("null") &&
                                        !object.optString("longDescriptionString").trim().equalsIgnoreCase("")) {

                                    if (desStrings == null) {

                                        desStrings = object.optString("longDescriptionString");

                                    } else {

                                        // For example, long texts "A" and "B" give "A\nB", and a
                                        // later entry with a blank long text and short text "C"
                                        // makes "A\nB\nC".
                                        desStrings = desStrings + "\n" + object.optString("longDescriptionString");

                                    }

                                } else if (object.has("descriptionString") && object.optString("descriptionString") != null &&
                                        !object.optString("descriptionString").equalsIgnoreCase("null") &&
                                        !object.optString("descriptionString").trim().equalsIgnoreCase("")) {

                                    if (desStrings == null) {

                                        desStrings = object.optString("descriptionString");

                                    } else {

                                        desStrings = desStrings + "\n" + object.optString("descriptionString");

                                    }

                                }

                            }

                        }

                        if (desStrings != null) {

                            fragment.promotion.setVisibility(View.VISIBLE);
                            fragment.promotionDesc.setText(desStrings);

                        }

                    }


                }

            }


        } catch (Exception e) {

            // A non-object entry makes getJSONObject throw, which skips the view update; the trace
            // is only printed.
            e.printStackTrace();
        }

    }
}
