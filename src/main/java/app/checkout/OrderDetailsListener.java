/*
 * Turns an order-details JSON response into text on the owning fragment's views, then starts
 * loading the ordered products. Work happens only while the fragment is attached, in this order:
 * the status and dates, then the five money totals, then the first order item's contact and
 * address, then billing and payment from the payment instructions. Product ids and quantities from
 * every order item travel as two index-aligned lists into owner.loadProductsByIds. That call is
 * reached only when the response has a paymentInstruction array and no JSONException was thrown. A
 * JSONException anywhere in parsing dismisses the owner's loading dialog and ends the method.
 */
package app.checkout;

import com.android.volley.Response;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.ellato.wcsandroid.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.area.AreaHelper;
import app.merge.ProtocolField;
import app.model.OrderHolder;
import app.model.OrderLineItem;
import app.model.PaymentInstruction;

public class OrderDetailsListener implements Response.Listener<JSONObject> {
    public final OrderDetailFragment owner;

    public OrderDetailsListener(OrderDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        // A response that arrives after the fragment is detached is dropped with no effect at all,
        // including on the loading dialog.
        if (owner.isAdded()) {
            OrderHolder orderHolder = new OrderHolder();

            try {
                // Each of the three values is copied only when its key exists, so a missing key
                // leaves the value already stored on owner. refreshOrderStatus runs either way.
                if (response.has("orderStatus")) {
                    owner.setOrderStatus(response.optString("orderStatus"));
                }

                if (response.has("placedDate")) {
                    owner.setPlacedDate(response.optString("placedDate"));
                }

                if (response.has("lastUpdateDate")) {
                    owner.setLastUpdateDate(response.optString("lastUpdateDate"));
                }

                owner.refreshOrderStatus();

                // optString yields "" for a missing key, and parseDouble("") throws
                // NumberFormatException, which sends the totals into the raw-text fallback below.
                String grandTotal = response.optString("grandTotal");
                String totalAdjustment = response.optString("totalAdjustment");
                String totalProductPrice = response.optString("totalProductPrice");
                String totalSalesTax = response.optString("totalSalesTax");
                String totalShippingCharge = response.optString("totalShippingCharge");
                String totalShippingTax = response.optString("totalShippingTax");

                try {
                    // Each total is parsed as a double, wrapped in a BigDecimal and printed with
                    // three decimals. Locale.ENGLISH keeps the point as the separator, so "12.5"
                    // becomes "12.500" and "7" becomes "7.000".
                    String shippingChargeText = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(Double.parseDouble(totalShippingCharge)));
                    owner.getShippingChargeView().setText(shippingChargeText);
                    String grandTotalText = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(Double.parseDouble(grandTotal)));
                    owner.getGrandTotalView().setText(grandTotalText);
                    String productPriceText = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(Double.parseDouble(totalProductPrice)));
                    owner.getProductPriceView().setText(productPriceText);
                    String adjustmentText = String.format(Locale.ENGLISH, "%.3f", new BigDecimal(Double.parseDouble(totalAdjustment)));
                    owner.getAdjustmentView().setText(adjustmentText);
                    owner.getSalesTaxView().setText(String.format(Locale.ENGLISH, "%.3f", new BigDecimal(Double.parseDouble(totalSalesTax))));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    owner.getSalesTaxView().setText(totalSalesTax);
                    owner.getProductPriceView().setText(totalProductPrice);
                    owner.getGrandTotalView().setText(grandTotal);
                    owner.getAdjustmentView().setText(totalAdjustment);
                }

                // productIds and quantity grow together, one entry per order item, so position k
                // in each list describes the same item when they reach loadProductsByIds.
                ArrayList<OrderLineItem> orderItems = new ArrayList<>();
                ArrayList<String> productIds,quantity;
                productIds = new ArrayList<>();
                quantity = new ArrayList<>();
                if (response.has("orderItem")) {
                    JSONArray orderItemsArray = response.getJSONArray("orderItem");
                    for (int k = 0; k < orderItemsArray.length(); k++) {
                        OrderLineItem orderLineItem = new OrderLineItem();
                        JSONObject orderItemObj = orderItemsArray.getJSONObject(k);


                        productIds.add(orderItemObj.optString("productId"));
                        orderLineItem.setEmail1(orderItemObj.optString("email1"));
                        orderLineItem.setFirstName(orderItemObj.optString("firstName"));
                        orderLineItem.setLastName(orderItemObj.optString("lastName"));

                        orderLineItem.setMobilePhone1(orderItemObj.optString("mobilePhone1"));
                        orderLineItem.setEmail1(orderItemObj.optString("email1"));

                        orderLineItem.setAddressLine(orderItemObj.optString("addressLine"));
                        quantity.add(orderItemObj.optString("quantity"));

                        orderLineItem.setCity(orderItemObj.optString("city"));
                        orderLineItem.setState(orderItemObj.optString("state"));
                        orderLineItem.setCountry(orderItemObj.optString("country"));
                        orderLineItem.setZipCode(orderItemObj.optString("zipCode"));

                        orderItems.add(orderLineItem);
                    }
                    orderHolder.setOrderItems(orderItems);

                    // Only the first order item supplies the name, address, mobile and email
                    // shown. Later items add only their product id, their quantity and their line
                    // item to the lists and the holder.
                    if (orderHolder.getOrderItems() != null && orderHolder.getOrderItems().size() > 0) {
                        OrderLineItem orderItem = orderHolder.getOrderItems().get(0);
                        owner.getFullNameView().setText(orderItem.getFirstName() + " " + orderItem.getLastName());
                        try {
                            // Everything from here to the block line is skipped if the value of
                            // orderItem.getAddressLine() does not parse as a JSON array.
                            JSONArray addressArray = new JSONArray(orderItem.getAddressLine());
                            // The value from extractCity is shown under the Flat label and
                            // extractLine2 under Floor. Building comes from extractLine1 and
                            // street from extractFirstValue, all read from the same array.
                            String flat = AreaHelper.extractCity(addressArray);
                            String floor = AreaHelper.extractLine2(addressArray);
                            String building = AreaHelper.extractLine1(addressArray);
                            String street = AreaHelper.extractFirstValue(addressArray);

                            String flatFmt = "<b>Flat</b>: %s , <b>Floor</b>: %s";
                            if (flat == null || flat.isEmpty()) {
                                flat = "";
                                // With no flat value, "" and "3" give "Floor: 3".
                                flatFmt = "%s<b>Floor</b>: %s";
                            }
                            // This check runs after the flat case, so it decides the format when
                            // both are empty. In that case the line is also hidden below.
                            if (floor == null || floor.isEmpty()) {
                                floor = "";
                                // With only the floor missing, flat "12" gives "Flat: 12 "
                                // followed by an empty floor slot and no Floor label.
                                flatFmt = "<b>Flat</b>: %s %s";
                            }

                            // This method never sets the view back to visible, so it only ever
                            // hides it.
                            if (flat.isEmpty() && floor.isEmpty()) {
                                owner.getAddressLineView().setVisibility(View.GONE);
                            }
                            // Html.fromHtml turns the bold tags into bold spans. The building and
                            // street line is built the same way.
                            Spanned addrLine = Html.fromHtml(String.format(flatFmt, flat, floor));
                            owner.getAddressLineView().setText(addrLine);
                            CharSequence buildingStreet = Html.fromHtml(String.format("<b>Building</b>: %s , <b>Street</b>: %s", building, street));
                            owner.getBuildingView().setText(buildingStreet);

                            String code = AreaHelper.extractCode(addressArray);
                            String prefix = AreaHelper.extractPrefix(addressArray);

                            String blockAvenueFmt = "<b>Block</b>: %s , <b>Avenue</b>: %s";
                            // A missing code drops the Avenue label and the comma: prefix "4" with
                            // no code gives "Block: 4 ".
                            if (code == null || code.isEmpty()) {
                                code = "";
                                blockAvenueFmt = "<b>Block</b>: %s %s";
                            }

                            owner.getBlockView().setText(Html.fromHtml(String.format(blockAvenueFmt, prefix, code)));
                        } catch (Exception ex) {
                            // Address is not a JSON array; show it as plain text
                            ex.printStackTrace();
                            // Any exception in the block above lands here, not only a JSON parse
                            // failure. Views already written before the exception keep their text,
                            // and the address line falls back to owner.parseFirstElement of the
                            // raw string.
                            owner.getAddressLineView().setText(owner.parseFirstElement(orderItem.getAddressLine()));
                        }
                        // The city container is hidden only when both city and zip code are empty.
                        // The city and zip texts are still written to their views below.
                        if ((orderItem.getCity() == null || orderItem.getCity().isEmpty())
                                && (orderItem.getZipCode() == null || orderItem.getZipCode().isEmpty())) {
                            owner.cityContainer.setVisibility(View.GONE);
                        }
                        owner.getCityView().setText(orderItem.getCity());
                        // The mobile and email lines each join a string-resource label and the raw
                        // value with a single space.
                        owner.getMobileView().setText(owner.getString(R.string.mobile_number) + " "
                                +orderItem.getMobilePhone1());
                        // The raw state value goes through AreaHelper.getStateName with the
                        // activity before it is shown after a bold Area label.
                        owner.getStateView().setText(Html.fromHtml(String.format("<b>Area</b>: %s", AreaHelper.getStateName(owner.getActivity(), orderItem.getState()))));
                        owner.getCountryView().setText(orderItem.getCountry());
                        owner.getZipcodeView().setText(orderItem.getZipCode());
                        owner.getEmailView().setText(owner.getString(R.string.your_email) + " "
                                +orderItem.getEmail1());
                    }
                }

                // paymentInstruction
                ArrayList<PaymentInstruction> paymentInstructions = new ArrayList<>();
                PaymentInstruction paymentInstruction = new PaymentInstruction();
                // All steps from the billing text through product loading sit inside this check. A
                // response without paymentInstruction therefore shows no billing data and never
                // calls loadProductsByIds.
                if (response.has("paymentInstruction")) {
                    JSONArray piArray = response.getJSONArray("paymentInstruction");
                    for (int j = 0; j < piArray.length(); j++) {
                        JSONObject piObj = piArray.getJSONObject(j);
                        paymentInstruction.setFirstName(piObj.optString("firstName"));
                        paymentInstruction.setLastName(piObj.optString("lastName"));

                        paymentInstruction.setCity(piObj.optString("city"));
                        paymentInstruction.setState(piObj.optString("state"));
                        paymentInstruction.setCountry(piObj.optString("country"));
                        paymentInstruction.setZipCode(piObj.optString("zipCode"));

                        paymentInstruction.setPiDescription(piObj.optString("piDescription"));


                        // Unlike the optString calls, getJSONArray throws JSONException when
                        // protocolData or addressLine is missing or is not an array. That aborts
                        // the whole parse through the outer catch.
                        JSONArray protocolArray = piObj.getJSONArray("protocolData");
                        ArrayList<ProtocolField> protocolDataList = new ArrayList<>();
                        for (int i = 0; i < protocolArray.length(); i++) {
                            JSONObject protocolObj = protocolArray.getJSONObject(i);
                            ProtocolField protocolData = new ProtocolField();
                            protocolData.setName(protocolObj.optString("name"));
                            protocolData.setValue(protocolObj.optString("value"));
                            protocolDataList.add(protocolData);
                        }
                        paymentInstruction.setProtocolData(protocolDataList);

                        JSONArray addressLineArray = piObj.getJSONArray("addressLine");
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < addressLineArray.length(); i++) {
                            String str = addressLineArray.getString(i);
                            // Since i always equals the list's current size, this inserts at the
                            // end.
                            list.add(i, str);
                        }
                        paymentInstruction.setAddressLine(list);
                    }
                    paymentInstructions.add(paymentInstruction);

                    orderHolder.setPaymentInstructions(paymentInstructions);

                    String cardNumber = "";
                    String blockNo = "";
                    String streetNo = "";
                    // Every pass reads the same first three entries. An empty list leaves all
                    // three as "", and so does a missing second or third entry.
                    for (int j = 0; j < orderHolder.getPaymentInstructions().get(0).getAddressLine().size(); j++) {
                        cardNumber = orderHolder.getPaymentInstructions().get(0).getAddressLine().get(0);
                        blockNo = orderHolder.getPaymentInstructions().get(0).getAddressLine().size() > 1 ? orderHolder.getPaymentInstructions().get(0).getAddressLine().get(1) : "";
                        streetNo = orderHolder.getPaymentInstructions().get(0).getAddressLine().size() > 2 ? orderHolder.getPaymentInstructions().get(0).getAddressLine().get(2) : "";
                    }

                    // The first three address entries are joined with no separator, so "A", "B"
                    // and "C" give "ABC".
                    String block = cardNumber + blockNo + streetNo;
                    // The billing text is the name line, then the joined entries, then city,
                    // state, country and zip code, each on its own line.
                    String name = orderHolder.getPaymentInstructions().get(0).getFirstName() + " " + orderHolder.getPaymentInstructions().get(0).getLastName() + "\n";
                    String addressBilling = orderHolder.getPaymentInstructions().get(0).getCity() + "\n"
                            + orderHolder.getPaymentInstructions().get(0).getState() + "\n"
                            + orderHolder.getPaymentInstructions().get(0).getCountry() + "\n"
                            + orderHolder.getPaymentInstructions().get(0).getZipCode();
                    owner.getBillingInfoView().setText(name + block + "\n" + addressBilling);

                    owner.getPaidByView().setText("" + orderHolder.getPaymentInstructions().get(0).getPiDescription());

                    // The holder is stored on owner before the product load starts.
                    owner.getProductItems().add(orderHolder);

                    // This is the only call that starts product loading. The lists may hold empty
                    // ids or quantities, since optString gives "" for missing keys.
                    owner.loadProductsByIds(productIds,quantity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure ends the loading state here by dismissing the owner's dialog.
                // Views written before the failure keep their values.
                owner.getLoadingDialog().dismiss();
            }

        }
    }
}
