/*
 * Shows a form for adding a new saved address or editing an existing one, checks the entries on
 * submit, and sends them to the store's contact service. onCreate seeds the area list with a
 * heading entry and starts an area fetch. The fetched areas arrive later through onAreasLoaded,
 * which fills the spinner and, when editing, selects the saved area. onCreateView decides the
 * mode: an addressId argument that matches a cached address fills the form for editing, and
 * otherwise the form starts empty. On submit, onClick runs the checks in order, builds the JSON
 * body and queues a POST for a new address or a PUT for an edited one. The static
 * updateExtraFields posts one extra field as a separate request.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.HeadingSpinnerAdapter;
import app.area.AreaHelper;
import app.callback.AreaListCallback;
import app.model.Address;
import app.model.AreaList;
import app.model.Item;
import app.util.StringUtils;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.LoadingDialog;

public class AddressFormFragment extends BaseFragment implements View.OnClickListener, AreaListCallback {

    public EditText firstNameField;
    public EditText lastNameField;
    public EditText streetField;
    public EditText blockField;
    public EditText buildingField;
    public EditText avenueField;
    public EditText flatField;
    public EditText floorField;
    public EditText mobileField;
    public EditText emailField;
    public Spinner areaSpinner;
    public Spinner countrySpinner;
    public EditText recipientField;
    public EditText extraDetailsField;
    /**
     * Backs the area spinner. Index 0 is always the heading added in onCreate, so fetched areas
     * start at index 1 and spinner positions index this list directly.
     */
    public List<Item> areas;

    public Button submitButton, cancelButton;

    /**
     * Non-null only in edit mode, after onCreateView has found a cached address with this id.
     * onClick uses it to choose PUT over POST.
     */
    public String addressId;

    /**
     * In edit mode this holds a copy of the cached address; it is null when adding. Whenever
     * addressId is non-null this is set too, and onClick relies on that when it reads nickName.
     */
    public Address address = null;

    public HeadingSpinnerAdapter areaAdapter;

    /**
     * Holds the value of the last selected area, which is sent as the state field. It keeps its
     * previous value if the spinner has no selection.
     */
    public String state = "";

    /**
     * Posts the address id and one extra field as their own request, outside the submit flow. The
     * loading dialog shown here is passed to both listeners, so whichever one runs can dismiss it.
     * A JSONException from building the body propagates to the caller before anything is queued.
     */
    public static void updateExtraFields(AddressFormFragment fragment, String addressId, String extraField1) throws JSONException {
        LoadingDialog loadingDialog = LoadingDialog.show(fragment.getActivity(), true, null);
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("addressId", addressId);
        jsonRequest.put("field1", extraField1);


        String url = "https://shop.example/wcs/resources/store/10001/personFields/updateExtraFields";

        Request<JSONObject> request = new AddressUpdateRequest(fragment, Request.Method.POST, url,
                jsonRequest, new ReloadOnSuccessListener(fragment, loadingDialog),
                new AddressUpdateErrorListener(fragment, loadingDialog));

        request.setShouldCache(false);
        // Volley's timeout starts at 50 s and allows one retry. With a multiplier of 1.0 the
        // retry's timeout grows by 50000 ms, to 100 s.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));

        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The heading goes in before any fetched area so that it stays at position 0.
        areas = new ArrayList<>();
        Item areaItem = new Item();
        areaItem.key = "Select Area";
        areas.add(areaItem);
        // The areas come back asynchronously to onAreasLoaded. They are added only if onCreateView
        // has already created areaAdapter by then.
        AreaHelper.fetchStates(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_createeditaddress, group, false);

        recipientField = (EditText) view.findViewById(R.id.etRecipient);
        firstNameField = (EditText) view.findViewById(R.id.etFirstName);
        lastNameField = (EditText) view.findViewById(R.id.etLastName);
        streetField = (EditText) view.findViewById(R.id.etStreetAddress);
        countrySpinner = (Spinner) view.findViewById(R.id.spnCountry);
        avenueField = (EditText) view.findViewById(R.id.etAvenue);
        flatField = (EditText) view.findViewById(R.id.etFlat);
        floorField = (EditText) view.findViewById(R.id.etFloor);
        areaSpinner = (Spinner) view.findViewById(R.id.spnArea);
        blockField = (EditText) view.findViewById(R.id.etBlock);
        buildingField = (EditText) view.findViewById(R.id.etBuildingHouse);
        extraDetailsField = (EditText) view.findViewById(R.id.etExtraDetails);
        // Only one country is offered, so the country spinner has a selection once its adapter is
        // set.
        ArrayList<String> country = new ArrayList<String>();
        country.add("KW");
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, country);
        countrySpinner.setAdapter(countryAdapter);

        areaAdapter = new HeadingSpinnerAdapter(areas, getActivity().getApplicationContext());

        areaSpinner.setAdapter(areaAdapter);

        mobileField = (EditText) view.findViewById(R.id.et_mobilenumber);
        emailField = (EditText) view.findViewById(R.id.etEmail);

        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Bundle arguments = getArguments();
        // Edit mode needs a non-null addressId argument. Both checks are needed because the
        // arguments may be absent or may lack the key.
        if (arguments != null && arguments.getString("addressId") != null) {
            addressId = getArguments().getString("addressId");

            selectNavigationItem(R.string.modify_address);

            AppController appController = getAppController();

            String addressId = this.addressId;

            Address savedAddress = null;


            if(addressId != null) {
                // Searches the cached addresses linearly by id; the first match wins.
                for (Address address : appController.addresses) {
                    if (addressId.equals(address.id)) {
                        savedAddress = address;
                        break;
                    }
                }
            }

            if (savedAddress != null) {
                // Copies the saved address field by field, so this.address is a separate object
                // from the entry held in appController.addresses.
                Address address = new Address();
                address.id = savedAddress.id;
                address.label = savedAddress.label;
                address.addressType = savedAddress.addressType;
                address.primary = savedAddress.primary;
                address.region = savedAddress.region;
                address.area = savedAddress.area;
                address.block = savedAddress.block;
                address.avenue = savedAddress.avenue;
                address.building = savedAddress.building;
                address.flat = savedAddress.flat;
                address.floor = savedAddress.floor;
                address.addressField1 = savedAddress.addressField1;
                address.title = savedAddress.title;
                address.email = savedAddress.email;
                address.firstName = savedAddress.firstName;
                address.lastName = savedAddress.lastName;
                address.nickName = savedAddress.nickName;
                address.mobilePhoneCountry = savedAddress.mobilePhoneCountry;
                address.zipcode = savedAddress.zipcode;
                address.landmark = savedAddress.landmark;
                address.isSelected = savedAddress.isSelected;
                address.mobile = savedAddress.mobile;
                address.addressLines = savedAddress.addressLines;

                this.address = address;

                recipientField.setText(address.nickName);
                // The recipient is locked in edit mode because onClick then sends the saved
                // nickname and ignores this field.
                recipientField.setEnabled(false);
                firstNameField.setText(address.firstName);
                lastNameField.setText(address.lastName);
                streetField.setText(AreaHelper.extractFirstValue(address.addressLines));
                buildingField.setText(address.building);
                avenueField.setText(address.avenue);
                blockField.setText(address.block);
                floorField.setText(address.floor);
                flatField.setText(address.flat);
                extraDetailsField.setText(address.addressField1);
                mobileField.setText(address.mobile);
                emailField.setText(address.email);

                // Returning here keeps the modify title; the add-new title below is reached only
                // in add mode.
                return view;
            } else {
                // When no cached address matches, the id is dropped so the form behaves as a new
                // address and onClick sends a POST rather than a PUT.
                this.addressId = null;
            }
        }

        selectNavigationItem(R.string.add_new_address);

        return view;
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * A cart update closes this form by popping the back stack.
     */
    @Override
    public void onCartUpdated() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onAreasLoaded(AreaList items) {
        // areaAdapter is null until onCreateView runs. A callback that arrives earlier is dropped,
        // and its areas never reach the list.
        if (areaAdapter != null) {
            areas.addAll(items.items);
            areaAdapter.notifyDataSetChanged();
            if (areas.size() >= 1) {
                areaSpinner.setSelection(0);
            }

            int i = -1;
            if (address != null) {
                String area = address.area;

                // Matches the saved area's trimmed name against each fetched key. The resulting
                // index is into items.items, not into areas.
                for (int k = 0; k < items.items.size(); k++) {
                    Item item = items.items.get(k);
                    if (area.trim().equals(item.key)) {
                        i = k;
                        break;
                    }
                }
            }

            // For example, a saved area matching the third fetched item gives i = 2 and selects
            // spinner position 3.
            if (i != -1) {
                // The first spinner entry is the "Select Area" heading
                areaSpinner.setSelection(i+1);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Checks run in a fixed order and only the first failure is shown. checksPassed becomes
                // true only after all of them, including the extra-details byte limit, pass.
                String recipient = readText(recipientField);
                String firstName = readText(firstNameField);
                String lastName = readText(lastNameField);
                String street = readText(streetField);
                String block = readText(blockField);
                String building = readText(buildingField);
                String mobile = readText(mobileField);
                String email = readText(emailField);
                int areaPosition = areaSpinner.getSelectedItemPosition();
                // Position 0 is the heading item, whose value onCreate never sets.
                String area = areas.get(areaPosition).value;

                boolean valid = false, checksPassed = false;;

                // Recipient and first name are tested with String.isEmpty on untrimmed text, so a
                // field holding only spaces passes these two checks.
                if (recipient.isEmpty()) {
                    showNetworkError(null, getActivity().getString(R.string.valid_recipent),null);
                } else if (firstName.isEmpty()) {
                    showNetworkError(null, getActivity().getString(R.string.valid_firstname),null);

                } else if (DialogUtils.isEmpty(lastName)) {
                    showNetworkError(null, getActivity().getString(R.string.valid_lastname),null);

                } else if (!DialogUtils.isEmpty(mobile)){
                    // Both sides read the same text length, so only exactly 8 characters pass: a
                    // length of 8 continues, while 7 or 9 shows the length error.
                    if ((mobileField.length() > 7 && mobileField.getText().toString().length() < 9))
                    {
                        if (DialogUtils.isEmpty(area)) {
                            showNetworkError(null, getActivity().getString(R.string.enter_area),null);

                        } else if (DialogUtils.isEmpty(block)) {
                            showNetworkError(null, getActivity().getString(R.string.enter_block),null);

                        } else if (DialogUtils.isEmpty(street)) {
                            showNetworkError(null, getActivity().getString(R.string.valid_streetaddress),null);

                        } else if (DialogUtils.isEmpty(building)) {
                            showNetworkError(null, getActivity().getString(R.string.enter_building),null);

                        } else if (!DialogUtils.isEmpty(email)) {
                            String validateEmail = emailField.getText().toString();

                            if (validateEmail == null ? false : Patterns.EMAIL_ADDRESS.matcher(validateEmail).matches()) {
                                // Extra details are limited by their encoded byte count, not by
                                // their number of characters.
                                String extraField = extraDetailsField.getText().toString();
                                // Count the UTF-8 encoded length of the extra details
                                int len = extraField.length();
                                int index;
                                // Skips the leading ASCII run. Each of those chars is one byte and
                                // is already counted, because utf8Length starts at len.
                                for (index = 0; index < len && extraField.charAt(index) < '\u0080'; index++) {
                                }
                                int utf8Length = len;
                                while (index < len) {
                                    char c = extraField.charAt(index);
                                    // Chars below U+0800 take one or two bytes. (127 - c) >>> 31
                                    // is 1 when c > 127, because the difference is then negative;
                                    // so 'é' (0xE9) adds 1 to its base count of 1, giving 2.
                                    if (c < '\u0800') {
                                        utf8Length += (127 - c) >>> 31;
                                        index++;
                                        continue;
                                    }
                                    // From the first char at or above U+0800, the rest of the
                                    // string is counted in one pass. Each such char adds 2 to its
                                    // base of 1, giving 3 bytes.
                                    int restLen = 0;
                                    for (; index < extraField.length(); index++) {
                                        char c2 = extraField.charAt(index);
                                        if (c2 < '\u0800') {
                                            restLen += (127 - c2) >>> 31;
                                        } else {
                                            restLen += 2;
                                            // A valid surrogate pair adds 2 and skips the low
                                            // half, so together with the two chars' base counts it
                                            // totals 4 bytes. An unpaired surrogate, for which
                                            // codePointAt returns the char itself, throws
                                            // IllegalArgumentException.
                                            if ('\ud800' <= c2 && c2 <= '\udfff') {
                                                if (Character.codePointAt(extraField, index) == c2) {
                                                    throw new IllegalArgumentException(
                                                            "Unpaired surrogate at index " + index);
                                                }
                                                index++;
                                            }
                                        }
                                    }
                                    utf8Length += restLen;
                                    break;
                                }
                                // utf8Length falls below len only if the int sum wrapped past
                                // Integer.MAX_VALUE.
                                if (utf8Length < len) {
                                    // Adding 2^32 restores the true, unwrapped length for the
                                    // message.
                                    throw new IllegalArgumentException("UTF-8 length does not fit in int: "
                                            + (utf8Length + 4294967296L));
                                }
                                // For example, 40 ASCII chars give 40 and pass, while 21 Arabic
                                // letters, each under U+0800, give 42 and show the error.
                                if (utf8Length <= 40) {
                                    checksPassed = true;
                                } else {
                                    showNetworkError(null, getResources().getString(R.string.extra_details_error_msg),null);
                                }

                            } else {
                                showNetworkError(null, getResources().getString(R.string.valid_email),null);
                            }
                        } else {
                            showNetworkError(null, getActivity().getString(R.string.enter_emailaddress),null);
                        }
                    } else {
                        showNetworkError(null, getResources().getString(R.string.valid_phone_length),null);
                    }
                } else {
                    showNetworkError(null, getActivity().getString(R.string.enter_phonenumber),null);
                }

                // A second, field-based emptiness check. It also needs a selected country and a
                // non-empty areas list before the request is built.
                if (checksPassed) {
                    if (!StringUtils.isEmpty(firstNameField) && !StringUtils.isEmpty(lastNameField) &&
                            !StringUtils.isEmpty(streetField) &&
                            !StringUtils.isEmpty(blockField) && !StringUtils.isEmpty(buildingField) &&
                            !StringUtils.isEmpty(mobileField) &&
                            !StringUtils.isEmpty(emailField) &&
                            countrySpinner.getSelectedItem() != null &&
                            areas != null && areas.size() > 0) {
                        valid = true;
                    } else {
                        Toast.makeText(getActivity(), this.getResources().getString(R.string.empty_field), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached only when both check stages have passed. The cast below requires the
                // host activity to be a HomeActivity.
                if (valid) {
                    ((HomeActivity) getActivity()).showLoading("Connecting");


                    JSONObject jsonRequest = new JSONObject();

                    try {
                        // Editing keeps the stored addressType and sends no primary flag. A new
                        // address is sent as type SB and marked primary.
                        if (address != null) {
                            jsonRequest.put("addressType", address.addressType);
                        } else {
                            jsonRequest.put("addressType", "SB");
                            jsonRequest.put("primary", "true");
                        }


                        jsonRequest.put("firstName", firstNameField.getText());
                        jsonRequest.put("lastName", lastNameField.getText());
                        jsonRequest.put("addressLine", AreaHelper.buildAddressArray(streetField.getText().toString(), blockField.getText().toString(), avenueField.getText().toString(), buildingField.getText().toString(), floorField.getText().toString(), flatField.getText().toString()));
                        // The selected Item's value becomes state. With no selection, state keeps
                        // its earlier value, which starts empty.
                        Item selectedArea = (Item) areaSpinner.getSelectedItem();
                        
                        if (selectedArea != null) {
                            state = selectedArea.value;
                        }
                        jsonRequest.put("state", state);
                        jsonRequest.put("country", (String) countrySpinner.getSelectedItem());
                        jsonRequest.put("email1", emailField.getText());
                        jsonRequest.put("mobilePhone1", mobileField.getText());
                        jsonRequest.put("mobilePhone1Country", "+965");

                        // Edit mode sends the saved nickname, the same one used in the PUT URL,
                        // because the recipient field is disabled then.
                        if (address != null) {
                            jsonRequest.put("nickName", address.nickName);
                        } else {
                            jsonRequest.put("nickName", recipientField.getText());
                        }

                    } catch (Exception e) {
                        // Any JSON error is only printed. The request is still sent with whatever
                        // fields were added before the failure.
                        e.toString();
                        e.printStackTrace();
                    }


                    int method;
                    String url;

                    // A null addressId means add: a POST to the contact collection. Otherwise it
                    // uses a PUT on the contact named by the URL-encoded nickname.
                    if (addressId == null) {
                        url = "https://shop.example/wcs/resources/store/10001/person/@self/contact";
                        method = Request.Method.POST;
                    } else {
                        // address is non-null here because onCreateView clears addressId whenever
                        // no cached address matched.
                        String id = address.nickName;
                        url = "https://shop.example/wcs/resources/store/10001/person/@self/contact/" + AppUtils.encode(id);
                        method = Request.Method.PUT;
                    }

                    // AddressUpdateListener and AddressSaveErrorListener handle the outcome; this
                    // method returns right after queueing.
                    Request<JSONObject> request = new AddressSaveRequest(this, method, url,
                            jsonRequest, new AddressUpdateListener(this), new AddressSaveErrorListener(this));

                    request.setShouldCache(false);
                    request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));

                    AppController.getInstance().addToRequestQueue(request, "STORE_APP");
                }

                break;
            case R.id.btnCancel:
                // Cancel leaves the form by popping the back stack, without saving.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        // Runs after either button, whether or not the checks passed.
        hideKeyboard();
    }

    /**
     * Returns the raw text without trimming.
     */
    public final String readText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Required by AreaListCallback; status changes are ignored here.
     */
    @Override
    public void onStatusChanged(String status) {

    }

}
