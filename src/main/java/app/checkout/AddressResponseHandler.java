/*
 * Fills the checkout screen's address views from a JSON response holding an orderItem array, and
 * only while the fragment is added. Each element's fields are formatted into the fragment's text
 * views, and its addressId is stored as billingAddressId. Every element writes to the same views,
 * so the last element's address is what stays. The addressLine array is split into parts by
 * AreaHelper; if anything in that inner step throws, plain fallback text is set instead. A failure
 * outside that step, such as a missing orderItem array making optJSONArray return null, dismisses
 * the progress dialog.
 */
package app.checkout;

import com.android.volley.Response;

import android.text.Html;
import android.view.View;

import com.ellato.wcsandroid.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.area.AreaHelper;

public class AddressResponseHandler implements Response.Listener<JSONObject> {

    public final FinalCheckoutFragment fragment;

    public AddressResponseHandler(FinalCheckoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {

            if (fragment.isAdded()) {
                if (fragment.isAdded()) {
                    try {
                        JSONArray jsonArray = jsonObject.optJSONArray("orderItem");

                        // Each pass overwrites billingAddressId and the same views. With two
                        // items, the second one's address is what stays on screen.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            fragment.billingAddressId = object.optString("addressId");
                            String addressLineStreet = object.optString("addressLine");
                            // Computed before the inner try so the fallback can use it. It is the
                            // raw addressLine text split on commas.
                            String[] stringArray = addressLineStreet.split(",");
                            fragment.fullNameText.setText(object.optString("firstName") + " " + object.optString("lastName"));
                            try {

                                // Throws if addressLine is missing or not an array, which sends
                                // this element to the fallback below.
                                JSONArray addressLineArray = object.getJSONArray("addressLine");

                                String flat = AreaHelper.extractCity(addressLineArray);
                                String floor = AreaHelper.extractLine2(addressLineArray);
                                String building = AreaHelper.extractLine1(addressLineArray);
                                String street = AreaHelper.extractFirstValue(addressLineArray);

                                // Flat 5 and floor 2 give "Flat: 5 , Floor: 2". An empty flat with
                                // floor 2 gives "Floor: 2". An empty floor always switches to
                                // "Flat: %s %s", so flat 5 gives "Flat: 5 ". Empty parts are set
                                // to "" so isEmpty and String.format below never see null.
                                String format ;
                                if (flat != null && !flat.isEmpty()) {
                                    format = "<b>Flat</b>: %s , <b>Floor</b>: %s";
                                } else {
                                    format = "%s<b>Floor</b>: %s";
                                    flat = "";
                                }

                                if (floor != null && !floor.isEmpty()) {
                                    // keep the format chosen above
                                } else {
                                    format = "<b>Flat</b>: %s %s";
                                    floor = "";
                                }

                                // Hides the line when both parts are empty, and shows it again
                                // for a later element that has them.
                                if(flat.isEmpty() && floor.isEmpty()){
                                    fragment.addressLineText.setVisibility(View.GONE);
                                    flat = "";
                                    floor = "";
                                } else fragment.addressLineText.setVisibility(View.VISIBLE);

                                fragment.addressLineText.setText(
                                        Html.fromHtml(
                                                String.format(format, flat, floor)));

                                fragment.buildingText.setText(
                                        Html.fromHtml(
                                                String.format("<b>Building</b>: %s , <b>Street</b>: %s", building, street)));

                                // Block 4 with avenue 7 gives "Block: 4 , Avenue: 7". An empty
                                // avenue becomes "" and gives "Block: 4 ".
                                String avenue = AreaHelper.extractCode(addressLineArray);

                                String avenueFormat;
                                if (avenue != null && !avenue.isEmpty()) {
                                    avenueFormat = "<b>Block</b>: %s , <b>Avenue</b>: %s";
                                } else {
                                    avenueFormat = "<b>Block</b>: %s %s";
                                    avenue = "";
                                }
                                fragment.blockText.setText(
                                        Html.fromHtml(
                                                String.format(avenueFormat, AreaHelper.extractPrefix(addressLineArray), avenue)));

                                fragment.emailText.setText(fragment.getString(R.string.your_email) + " " + object.optString("email1"));
                                fragment.mobileText.setText(fragment.getString(R.string.mobile_number) + " " + object.optString("mobilePhone1"));

                                // The city container is hidden when city and postalCode are both
                                // empty, and shown again for a later element that has one.
                                if(object.optString("city").isEmpty() && object.optString("postalCode").isEmpty()){
                                    fragment.cityContainer.setVisibility(View.GONE);
                                } else fragment.cityContainer.setVisibility(View.VISIBLE);

                                fragment.cityText.setText(object.optString("city"));

                                fragment.stateText.setText(
                                        Html.fromHtml(

                                                String.format("<b>Area</b>: %s",
                                                        AreaHelper.getStateName(fragment.getActivity(), object.optString("state"))
                                                )

                                                ));
                                fragment.countryText.setText(object.optString("country"));
                                fragment.zipcodeText.setText(object.optString("postalCode"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // fall back to the raw first address line
                                fragment.addressLineText.setText(stringArray[0].replace("\"", "").replace("[", ""));
                                fragment.cityText.setText(object.optString("city"));
                                fragment.stateText.setText(object.optString("state"));
                                fragment.countryText.setText(object.optString("country"));
                                fragment.emailText.setText(fragment.getString(R.string.your_email) + " " + object.optString("email1"));
                                fragment.mobileText.setText(fragment.getString(R.string.mobile_number) + " " + object.optString("mobilePhone1"));
                                fragment.zipcodeText.setText(object.optString("postalCode"));
                            }
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // Only this outer failure path dismisses the progress dialog. A response
                        // handled without error leaves it as it is.
                        fragment.progressDialog.dismiss();
                    }
                }
            }
    }
}
