/*
 * Shows one form that either registers a new account or edits the signed-in user's profile. The
 * mode depends on whether the app controller holds a user when the view is created. onCreateView
 * binds the widgets, fills the fixed spinner lists and, in edit mode, prefills fields from the
 * stored profile and default address; it then starts an area fetch whose results arrive in
 * onAreasLoaded. Pressing submit or update runs onClick, which reads every field into the *Value
 * fields and checks them in a fixed order, stopping at the first failure. It then builds a JSON
 * body and queues a POST for registration or a PUT for an update. loadProfile reads the profile
 * back, stores it and the addresses in the app controller, and pops the back stack. isEditMode and
 * savedAreaName are the state shared by view creation, area loading and submission.
 */
package app.login2;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import app.adapter.HeadingSpinnerAdapter;
import app.area.AreaHelper;
import app.callback.AreaListCallback;
import app.checkout.BaseFragment;
import app.checkout.DatePickerFragment;
import app.util.LoadingDialog;
import app.login.AccountActivity;
import app.model.AreaList;
import app.model.Item;
import app.ui.DisplayHelper;
import app.ui.PrefsHelper;
import app.model.Address;
import app.model.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
        DialogInterface.OnCancelListener, DatePickerDialog.OnDateSetListener, AreaListCallback {


    /**
     * Its checked state is sent as receiveSMS; in edit mode it is prefilled from the profile's
     * receiveSmsPreference.
     */
    public CheckBox  promoCheckBox;

    public LinearLayout loginLayout;
    public Button submitButton;
    public EditText firstNameEdit;
    public EditText lastNameEdit;
    public EditText logonIdEdit;
    public TextView logonIdLabel;
    public EditText emailEdit;
    public EditText confirmPasswordEdit;
    public EditText passwordEdit;
    public EditText phoneEdit;
    public TextView birthdayView;
    public EditText streetAddressEdit;
    public EditText nationalityEdit;
    public Spinner genderSpinner;
    public Spinner areaSpinner;
    public Spinner languageSpinner;
    public EditText civilIdEdit;
    public EditText mobileEdit;
    /**
     * emailCheckBox is sent as receiveEmail and smsNotificationsCheckBox as
     * receiveSMSNotification; both start checked in edit mode only when the matching profile flag
     * is true.
     */
    public CheckBox emailCheckBox,smsNotificationsCheckBox;

    public EditText blockEdit;
    public EditText avenueEdit;
    public EditText buildingEdit;
    public EditText floorEdit;
    public EditText flatEdit;
    public EditText extraDetailsEdit;

    public TextView confirmPasswordLabel;
    public TextView passwordLabel;

    public Spinner countrySpinner;
    public Spinner currencySpinner;
    public Button updateButton;

    /**
     * Set to true in onCreateView only when a user profile is present. It decides which buttons
     * show, which checks apply, the gender codes, the shape of the request body, the HTTP method
     * and URL, and how many back stack entries loadProfile pops.
     */
    public boolean isEditMode=false;
    /**
     * Filled from the default address in edit mode and matched against area keys in onAreasLoaded;
     * it stays empty in register mode, so no match is tried.
     */
    public String savedAreaName = "";


    /**
     * Wraps areaList itself, so anything appended to the list needs notifyDataSetChanged before
     * the spinner shows it.
     */
    public HeadingSpinnerAdapter areaAdapter;
    /**
     * Index 0 is the placeholder added in onCreate, which only sets key; loaded areas follow from
     * index 1.
     */
    public List<Item> areaList;
    /**
     * These are refilled from the widgets on each submit and read when the body is built. They are
     * not reset between submits, so genderValue and birthDateValue keep an earlier value when a
     * later submit leaves them unset.
     */
    public String firstNameValue;
    public String lastNameValue;
    public String logonIdValue;
    public String emailValue;
    public String passwordValue;
    public String confirmPasswordValue;
    public String phoneValue;
    public String mobileValue;
    public String blockValue;
    public String avenueValue;
    public String buildingValue;
    public String floorValue;
    public String flatValue;
    public String civilIdValue;
    public String extraDetailsValue;
    public String birthDateValue;
    public String genderValue;
    public String streetAddressValue;
    public String stateValue;
    public String countryValue;
    public String preferredLanguageValue;

    /**
     * Kept in a field, unlike the local dialog in loadProfile, so it outlives the onClick call
     * that shows it.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView because onCreate runs first, so the adapter and
        // the area callback always find the list with its placeholder.
        areaList = new ArrayList<>();
        Item placeholder = new Item();
        placeholder.key = "Please Select Area";
        areaList.add(placeholder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_register, container, false);


        passwordLabel=view.findViewById(R.id.txt_label_password);
        confirmPasswordLabel=view.findViewById(R.id.txt_label_confirm_password);
        loginLayout = view.findViewById(R.id.linear_activity_register_login);
        submitButton = view.findViewById(R.id.btn_activity_register_submit);
        updateButton = view.findViewById(R.id.btn_activity_register_update);
        confirmPasswordEdit = view.findViewById(R.id.et_activity_register_confirm_password);
        passwordEdit = view.findViewById(R.id.et_activity_register_password);
        firstNameEdit = view.findViewById(R.id.et_activity_register_firstname);
        lastNameEdit = view.findViewById(R.id.et_activity_register_lastname);
        emailEdit = view.findViewById(R.id.et_activity_register_email);
        phoneEdit = view.findViewById(R.id.et_activity_register_phonenumber);
        logonIdEdit = view.findViewById(R.id.et_activity_register_logonid);
        logonIdLabel = view.findViewById(R.id.label_loginid);
        birthdayView = view.findViewById(R.id.et_activity_register_birthday);
        streetAddressEdit = view.findViewById(R.id.et_activity_register_streetaddress);
        nationalityEdit = view.findViewById(R.id.et_activity_register_nationality);
        civilIdEdit = view.findViewById(R.id.et_activity_register_civilid);
        mobileEdit = view.findViewById(R.id.et_activity_register_mobilenumber);
        areaSpinner =  view.findViewById(R.id.spn_activity_register_area);

        emailCheckBox = view.findViewById(R.id.et_activity_register_sendemail);
        smsNotificationsCheckBox = view.findViewById(R.id.et_activity_register_sendsmsnotifications);
        promoCheckBox = view.findViewById(R.id.et_activity_register_sendsmspromotions);


        blockEdit = view.findViewById(R.id.et_activity_register_block);
        avenueEdit = view.findViewById(R.id.et_activity_register_avenue);
        buildingEdit = view.findViewById(R.id.et_activity_register_buildinghouse);
        floorEdit = view.findViewById(R.id.et_activity_register_floor);
        flatEdit = view.findViewById(R.id.et_activity_register_flat);
        extraDetailsEdit = view.findViewById(R.id.et_activity_register_extradetails);

        // The list has one entry, selected at position 0; onClick sends the fixed country code
        // "KW" and never reads this spinner.
        List<String> countries = new ArrayList<>();
        countries.add(getString(R.string.country_kuwait));
        countrySpinner = view.findViewById(R.id.spn_activity_register_country);
        // Every spinner adapter in this method uses the application context and the same
        // spinner_item layout.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(), R.layout.spinner_item, countries);

        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setSelection(0);


        final List<String> gender = new ArrayList<>();
        // Position 0 is the prompt entry. Positions 1 and 2 must stay in step with the gender
        // mapping in onClick and the profile loading below.
        gender.add(getString(R.string.select_gender));
        gender.add(getString(R.string.male));
        gender.add(getString(R.string.female));

        genderSpinner = view.findViewById(R.id.spn_activity_register_gender);
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(), R.layout.spinner_item, gender);

        genderSpinner.setAdapter(genderAdapter);



        // Position 0 holds the country_USA string and position 1 the country_kuwait string;
        // onClick and the edit prefill both depend on this order.
        final List<String> languages = new ArrayList<>();
        languages.add(getString(R.string.country_USA));
        languages.add(getString(R.string.country_kuwait));

        languageSpinner = view.findViewById(R.id.spn_activity_register_language);
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(), R.layout.spinner_item, languages);

        languageSpinner.setAdapter(languageAdapter);



        areaAdapter = new HeadingSpinnerAdapter(areaList, getActivity().getApplicationContext());
        areaSpinner.setAdapter(areaAdapter);


        // A single entry; onClick sends preferredCurrency as null whatever is selected here.
        List<String> currencies = new ArrayList<>();
        currencies.add(getString(R.string.currency_kuwaitidinar));


        currencySpinner =  view.findViewById(R.id.spn_activity_register_currency);
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(), R.layout.spinner_item, currencies);

        currencySpinner.setAdapter(currencyAdapter);
        currencySpinner.setSelection(0);


        submitButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        // With no key listener the field can't be typed into, so the date only comes from the
        // picker, opened both on click and on gaining focus.
        birthdayView.setKeyListener(null);
        birthdayView.setOnFocusChangeListener(this);

        // The watcher is attached before the edit-mode prefill below, so the setText calls in that
        // branch already pass through it.
        logonIdEdit.addTextChangedListener(new LogonIdWatcher(this));


        /**
         * Populate the fields if we are in edit mode
         */
        if (getAppController().user == null) {


            // Called in each branch only after isEditMode is settled, since updateVisibility reads
            // the flag.
            updateVisibility();
        } else{
            // Edit mode is chosen here once; nothing in this code switches back to register mode.
            isEditMode=true;
            updateVisibility();
            UserProfile user = getAppController().user;

            firstNameEdit.setText(user.firstName);
            lastNameEdit.setText(user.lastName);
            // The logon id is filled even though updateVisibility hides it, because the update
            // body still sends it as logonId. Both fields are empty before this call, so
            // LogonIdWatcher copies the id into emailEdit; the setText for the email below then
            // overwrites it.
            logonIdEdit.setText(user.logonId);

            // In edit mode the password may be left blank; the match check in onClick still needs
            // the confirm field to be blank too.
            passwordLabel.setText(R.string.password_notmand);
            confirmPasswordLabel.setText(R.string.verify_password);

            if(user.gender==null){
                genderSpinner.setSelection(0);
            }else {
                // Matching ignores case; any stored value other than male or female leaves the
                // spinner where the new adapter put it.
                if (user.gender.equalsIgnoreCase("Male")) {
                    genderSpinner.setSelection(1);
                } else if (user.gender.equalsIgnoreCase("Female")) {
                    genderSpinner.setSelection(2);
                }
            }
            // Only "-1" (position 0, as the update sends it) or a null value selects position 0.
            // Any other language selects position 1.
            if(user.preferredLanguage!=null && !user.preferredLanguage.equalsIgnoreCase("-1")){
                languageSpinner.setSelection(1);
            }else{
                languageSpinner.setSelection(0);
            }


            // Uses the same yyyy-MM-dd pattern that showDatePicker and onClick parse back.
            if (user.dateOfBirth != null)
                birthdayView.setText(formatDate(user.dateOfBirth, "yyyy-MM-dd"));

            if (user.civilId != null)
                civilIdEdit.setText(user.civilId);

            // The default address is dereferenced without a null check, so edit mode needs one to
            // be stored.
            Address address = getAppController().getDefaultAddress();

            String []addressParts = address.addressLine.split(",");
            // The street field is filled from addressLines through AreaHelper.extractFirstValue,
            // not from the split parts.
            if(addressParts.length>0) streetAddressEdit.setText(AreaHelper.extractFirstValue(address.addressLines));

            phoneEdit.setText(address.phone);
            mobileEdit.setText(address.mobile);

            emailEdit.setText(address.email);

            if (user.receiveSmsPreference)
                promoCheckBox.setChecked(true);
            if (user.receiveEmailPreference)
                emailCheckBox.setChecked(true);

            if (user.receiveSmsNotification)
                smsNotificationsCheckBox.setChecked(true);

            avenueEdit.setText(address.avenue);
            blockEdit.setText(address.block);
            buildingEdit.setText(address.building);
            // Extra details, civil id and nationality are read back from addressField1 to
            // addressField3, the same slots the update body writes; the civil id from
            // addressField2 replaces the one set from user.civilId above.
            extraDetailsEdit.setText(address.addressField1);
            flatEdit.setText(address.flat);
            floorEdit.setText(address.floor);
            civilIdEdit.setText(address.addressField2);
            nationalityEdit.setText(address.addressField3);
            // Stored before fetchStates is started below, so onAreasLoaded can find the saved
            // area.
            savedAreaName = address.area;


        }
        // Runs in both modes after any prefill; this fragment is the AreaListCallback, so the
        // areas come back through onAreasLoaded.
        AreaHelper.fetchStates(getActivity(),this);
        return view;
    }


    /**
     * This method loads the user profile from the server
     */
    public void loadProfile() {
        String url = "https://shop.example/wcs/resources/store/10001/person/@self";



        final FragmentActivity fragmentActivity = getActivity();
        final String loadingMsg = getResources().getString(R.string.connecting);
        // The cancel listener is this fragment, whose onCancel does nothing.
        final ProgressDialog loading = LoadingDialog.show(fragmentActivity, true, this);

        // A GET with no body; the session tokens are added by the getHeaders override below.
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, null ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("STORE_APP", "response " + response);

                            // Starts as "Logged In" and is replaced when firstName is present;
                            // lastName is appended after a space. With firstName "Ana" and
                            // lastName "Lee" the name is "Ana Lee"; with only lastName "Lee" it is
                            // "Logged In Lee".
                            DisplayHelper.getInstance(getActivity()).userName = "Logged In";

                            if (response != null) {
                                if (response.has("firstName")) {
                                    DisplayHelper.getInstance(getActivity()).userName = response.optString("firstName");

                                }
                                if (response.has("lastName")) {
                                    DisplayHelper.getInstance(getActivity()).userName += " " + response.optString("lastName");
                                }
                                getAppController().setUserProfile(response);

                                // Loyalty points load only while the fragment is attached. The
                                // later casts to AccountActivity have no such guard; any exception
                                // they throw lands in the catch below and shows the profile error.
                                if(isAdded()){
                                    ((AccountActivity)getActivity()).loadLoyaltyPoints();
                                }

                                final List<Address> addresses = ((AccountActivity)getActivity()).parseAddresses(getActivity(),response);
                                getAppController().setAddresses(addresses);
                            }

                            ((AccountActivity)getActivity()).onCartLoaded();

                            // Register mode pops two back stack entries and edit mode pops one.
                            if(!isEditMode) {
                                for (int i = 0; i < 2; i++)
                                    fragmentActivity.getSupportFragmentManager().popBackStackImmediate();
                            }else{
                                fragmentActivity.getSupportFragmentManager().popBackStackImmediate();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showNetworkError(null, getResources().getString(R.string.error_profile_not_retrieved),null);

                        }
                        // Dismissed after the try/catch, so the dialog closes both on success and
                        // after a caught failure.
                        loading.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loading != null && loading.isShowing())
                    loading.dismiss();
                showNetworkError(error, getActivity().getResources().getString(R.string.error_profile_not_retrieved),null);

                // The error path pops two entries in either mode.
                for (int i = 0; i < 2; i++)
                    fragmentActivity.getSupportFragmentManager().popBackStackImmediate();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Both tokens are read from preferences each time Volley asks for headers, so the
                // latest stored values are sent.
                headers.put("WCToken", PrefsHelper.readPref(RegisterFragment.this.getActivity(),"WCToken"));
                headers.put("WCTrustedToken", PrefsHelper.readPref(RegisterFragment.this.getActivity(), "WCTrustedToken"));
                return headers;
            }
        };
        // Caching is off so each call reaches the server. The retry policy allows a 5000 ms first
        // attempt and one retry, and Volley grows the timeout by timeout times multiplier, so the
        // retry waits 10000 ms.
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        // The "STORE_APP" tag is passed with the request to the shared queue, the same tag the
        // register request uses.
        AppController.getInstance().addToRequestQueue(req, "STORE_APP");
    }

    /**
     * Opens the picker with this fragment as the date listener; the chosen date comes back through
     * onDateSet.
     */
    public void showDatePicker() {
        DatePickerFragment dialog = new DatePickerFragment();
        dialog.context = getActivity();
        dialog.dateSetListener = this;

        // The birthday text is passed in milliseconds under "DATE" only when it parses; otherwise
        // no arguments are set and the picker picks its own starting date.
        Date birthDate = parseDate(birthdayView.getText().toString(), "yyyy-MM-dd");
        if (birthDate != null) {
            Bundle args = new Bundle();
            args.putLong("DATE", birthDate.getTime());

            dialog.setArguments(args);
        }

        // Shown through the platform fragment manager from getFragmentManager, not the support
        // manager used for the back stack.
        dialog.show(getActivity().getFragmentManager(), "Date");
    }

    @Override
    public boolean handleBackPressed() {
        // Returns false for every press.
        return false;
    }

    /**
     * Reads isEditMode, so it has to run after the flag is set; onCreateView calls it in both
     * branches.
     */
    public final void updateVisibility() {
        if (isEditMode) {
            /**
             * Edit Profile
             */
            submitButton.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            selectNavigationItem(R.string.title_my_profile);

            // Only edit mode hides the logon id; register mode leaves its visibility as the layout
            // sets it.
            logonIdEdit.setVisibility(View.GONE);
            logonIdLabel.setVisibility(View.GONE);

        } else {
            /**
             * Register
             */
            submitButton.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            selectNavigationItem(R.string.register);
        }
    }

    @Override
    public void onStatusChanged(String message) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null || target.toString().trim().equals("")) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // DatePicker months start at 0, hence the +1. For year 1990, month 0 and day 5 the string
        // built is "5-1-1990"; a successful parse is shown in yyyy-MM-dd form.
        Date birthDate = parseDate(day + "-" + (month+1) + "-" + year, "dd-MM-yyyy");
        // Any earlier error on the field is cleared; a date that doesn't parse leaves the field
        // empty.
        birthdayView.setError(null);
        String dateStr = "";
        if (birthDate != null) {
            dateStr = formatDate(birthDate, "yyyy-MM-dd");

            birthdayView.setText(dateStr);
        } else {

            birthdayView.setText(dateStr);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus opens the picker; losing focus does nothing.
        if (hasFocus)
            showDatePicker();
    }

    @Override
    public void onAreasLoaded(AreaList batch) {
        // Each batch is appended after the placeholder, and the selection is reset to position 0;
        // the placeholder keeps the list non-empty, so that position always exists.
        areaList.addAll(batch.items);
        areaAdapter.notifyDataSetChanged();
        if (areaList.size() >= 1) {
            areaSpinner.setSelection(0);
        }

        // To show the saved area from profile in case of edit mode
        if (isEditMode && !savedAreaName.equals("") && !savedAreaName.isEmpty()) {
            int areaPosition = -1;
            for (int i = 0; i < batch.items.size(); i++) {
                // The trimmed saved name must equal a key exactly, case included, and the first
                // match wins. The index is taken within this batch only, so the +1 offset below
                // holds while this batch is the first one appended. With keys A, B, C and a saved
                // name of "B " the match is at 1 and the spinner selects 2.
                if (batch.items.get(i).key.equals(savedAreaName.trim())) {
                    areaPosition = i;
                    break;
                }
            }
            if (areaPosition != -1) {
                // Offset by the placeholder entry at index 0
                areaSpinner.setSelection(areaPosition+1);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Submit and update share one path; what differs between them is decided by isEditMode,
        // not by which button was pressed.
        switch (v.getId()) {


            case R.id.et_activity_register_birthday:
                showDatePicker();
                break;

            case R.id.linear_activity_register_login:
                // The login row pops one back stack entry.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;

            case R.id.btn_activity_register_submit:
            case R.id.btn_activity_register_update:

                /**
                 * Get Form data
                 */

                logonIdValue = logonIdEdit.getText().toString();
                emailValue = emailEdit.getText().toString();
                firstNameValue = firstNameEdit.getText().toString();
                lastNameValue = lastNameEdit.getText().toString();
                passwordValue = passwordEdit.getText().toString();
                confirmPasswordValue = confirmPasswordEdit.getText().toString();
                phoneValue = phoneEdit.getText().toString();
                blockValue = blockEdit.getText().toString();
                avenueValue = avenueEdit.getText().toString();
                floorValue = floorEdit.getText().toString();
                flatValue = flatEdit.getText().toString();
                extraDetailsValue = extraDetailsEdit.getText().toString();
                buildingValue = buildingEdit.getText().toString();
                mobileValue = mobileEdit.getText().toString();

                streetAddressValue = streetAddressEdit.getText().toString();
                // The country is fixed and not read from countrySpinner.
                countryValue = "KW";
                // This can be the placeholder, which the area check below rejects because its
                // value is never set.
                Item selectedArea = (Item) areaSpinner.getSelectedItem();

                civilIdValue = civilIdEdit.getText().toString();

                // This mapping relies on the order of the language list built in onCreateView: position 0 is
                // sent as "-1", anything else as "-23".
                preferredLanguageValue=languageSpinner.getSelectedItemPosition()==0? "-1" : "-23";

                /**
                 * Check for form validation
                 */



                List<String> errorMsgs = new ArrayList<>();

                /**validate User name**/
                if (!isEditMode && logonIdValue.isEmpty())
                    showNetworkError(null, getActivity().getString(R.string.enter_logonid),null);
                else if (!isEditMode && !isValidEmail(logonIdValue))
                    showNetworkError(null,getString(R.string.valid_email_for_login),null);

                else if (!isEditMode && passwordValue.trim().equals(""))
                    showNetworkError(null,getString(R.string.valid_password),null);
                else if (!isEditMode && confirmPasswordValue.trim().equals(""))
                    showNetworkError(null,getString(R.string.valid_confirm_password),null);

                /**validate Password**/
                else if (!passwordValue.equals(confirmPasswordValue))
                    showNetworkError(null,getString(R.string.valid_password_donot_match),null);
                else if (passwordValue.length() > 0 && passwordValue.length() < 6)
                    showNetworkError(null,getString(R.string.valid_password_length),null);
                else if (passwordValue.length() > 0 && !Pattern.compile("^(?=.*\\d)(?=.*[a-zA-Z]).{6,12}$",
                        Pattern.CASE_INSENSITIVE).matcher(passwordValue).matches())
                    showNetworkError(null,getString(R.string.valid_password_length),null);

                /**validate First Name**/
                else if (firstNameValue.trim().equals(""))
                    showNetworkError(null,getString(R.string.valid_firstname),null);

                /**validate Last Name**/
                else if (lastNameValue.trim().equals(""))
                    showNetworkError(null,getString(R.string.valid_lastname),null);

                /**validate Phone**/
                else if (phoneEdit.getVisibility() == View.VISIBLE && phoneValue.trim().equals(""))
                    showNetworkError(null,getString(R.string.enter_phonenumber),null);
                else if (phoneEdit.getVisibility() == View.VISIBLE && phoneValue.length() < 8)
                    showNetworkError(null,getString(R.string.valid_phone_length),null);
                else if (!isEditMode && mobileValue.isEmpty())
                    showNetworkError(null, getString(R.string.enter_phonenumber), null);
                else if (mobileValue.length()!=8)
                    showNetworkError(null,getString(R.string.valid_mobile_length),null);
                else if (selectedArea == null || selectedArea.value == null)
                    showNetworkError(null,getString(R.string.enter_area),null);
                else if (blockValue == null || blockValue.isEmpty()|| blockValue.trim().equals(""))
                    showNetworkError(null, getString(R.string.enter_block), null);
                else if (streetAddressValue.trim().equals(""))
                    showNetworkError(null,getString(R.string.valid_streetaddress),null);
                else if (buildingValue == null||buildingValue.isEmpty()|| buildingValue.trim().equals(""))
                    showNetworkError(null, getString(R.string.enter_building),null);

                /**validate EMail**/
                else if (!isEditMode && emailValue.isEmpty())
                    showNetworkError(null, getString(R.string.enter_emailaddress),null);
                else if (!isValidEmail(emailValue))
                    showNetworkError(null,getString(R.string.valid_email),null);
                else {
                    // The area's value, not its displayed key, is sent as the state.
                    stateValue = selectedArea.value;
                    /**Validate Gender**/
                    if (genderSpinner.getSelectedItemPosition() != 0) {
                        // Positions 1 and 2 correspond to the gender list built in onCreateView. Registration
                        // sends "Male"/"Female" and edit sends "M"/"F". Position 0 is the prompt
                        // and assigns nothing.
                        if (genderSpinner.getSelectedItemPosition() == 1) {
                            if(!isEditMode) {
                                genderValue = "Male";
                            }else{
                                genderValue = "M";
                            }
                        } else if (genderSpinner.getSelectedItemPosition() == 2) {
                            if(!isEditMode) {
                                genderValue = "Female";
                            }else{
                                genderValue = "F";
                            }
                        }
                    }

                    /**Validate Birthday**/
                    if (!birthdayView.getText().toString().trim().equals("")) {
                        Date date = parseDate(birthdayView.getText().toString(), "yyyy-MM-dd");
                        if (date == null) {
                            showNetworkError(null,getString(R.string.valid_dateofbirth),null);
                            hideKeyboard();
                            return;
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DAY_OF_MONTH, -1);

                            Calendar dateToCheck = Calendar.getInstance();
                            dateToCheck.setTime(date);

                            if (dateToCheck.after(calendar)) {
                                showNetworkError(null,getString(R.string.valid_dateofbirth),null);
                                hideKeyboard();
                                return;
                            }else{
                                // The same text is parsed again and formatted back to yyyy-MM-dd,
                                // so the value sent uses that form.
                                Date birthDate = parseDate(birthdayView.getText().toString(), "yyyy-MM-dd");
                                if (birthDate != null) {
                                    birthDateValue=formatDate(birthDate, "yyyy-MM-dd");
                                }else {
                                    birthDateValue=null;
                                }
                            }
                        }
                    }

                    if (errorMsgs.size() == 0) {

                        /**
                         * Prepare JSON request body
                         */


                        JSONObject requestBody = new JSONObject();
                        try {
                            // Sent in both modes; in edit mode it is the hidden, prefilled logon
                            // id.
                            requestBody.put("logonId", logonIdValue);

                            requestBody.put("userField1", "");

                            if (!isEditMode) {

                                // Registration always sends the password as both logonPassword and
                                // logonPasswordVerify.
                                requestBody.put("logonPassword", passwordValue);
                                requestBody.put("logonPasswordVerify", passwordValue);
                            } else {
                                // Edit mode adds fixed URL, registerType and editRegistration
                                // values and sends the password keys only when the password isn't
                                // blank.
                                requestBody.put("URL", "localhost");
                                requestBody.put("registerType", "RegisteredPerson");
                                requestBody.put("editRegistration", "Y");


                                if (!passwordValue.trim().equals("")) {
                                    requestBody.put("logonPassword", passwordValue);
                                    requestBody.put("logonPasswordVerify", passwordValue);
                                }
                            }

                            requestBody.put("firstName", firstNameValue);
                            requestBody.put("lastName", lastNameValue);

                            requestBody.put("challengeAnswer", "-");
                            requestBody.put("address1", streetAddressValue);

                            if (isEditMode) {
                                requestBody.put("address1", streetAddressValue);
                                // The block and avenue are joined with a slash, which is kept even
                                // without an avenue: block "4" and avenue "12" give "4/12", and
                                // block "4" alone gives "4/".
                                requestBody.put("address2", blockValue +
                                        (avenueValue != null && !avenueValue.trim().isEmpty() ? ("/" + avenueValue) : "/"));
                                // Building, floor and flat are joined with "||", and empty parts
                                // stay empty: building "7", no floor and flat "3" give "7||||3".
                                requestBody.put("address3", buildingValue + "||" +
                                        (floorValue != null && !floorValue.isEmpty() ? floorValue : "") + "||" +
                                        (flatValue != null && !flatValue.isEmpty() ? flatValue : ""));
                                requestBody.put("addressField1", extraDetailsValue != null ? extraDetailsValue : "");
                                requestBody.put("addressField2", civilIdValue != null ? civilIdValue : "");

                                String nationality = nationalityEdit.getText().toString();
                                requestBody.put("addressField3", nationality != null ? nationality : "");
                            } else {
                                // Registration sends the address as AreaHelper's addressLine array
                                // and attributes object instead of the separate address fields
                                // used on update.
                                requestBody.put("addressLine", AreaHelper.buildAddressArray(streetAddressValue,
                                        blockValue, avenueValue, buildingValue, floorValue, flatValue));
                                requestBody.put("attributes", AreaHelper.buildContactInfo(extraDetailsValue,
                                        nationalityEdit.getText().toString(), civilIdValue));
                            }

                            requestBody.put("country", countryValue);
                            requestBody.put("state", stateValue);
                            requestBody.put("email1", emailValue);
                            requestBody.put("phone1", phoneValue);
                            requestBody.put("preferredLanguage",preferredLanguageValue);
                            // In org.json, put with a null value removes the key, so
                            // preferredCurrency is left out of the body.
                            requestBody.put("preferredCurrency", null);

                            // Gender is sent only once a position other than the prompt has set
                            // genderValue.
                            if (genderValue != null)
                                requestBody.put("gender", genderValue);

                            requestBody.put("mobilePhone1", mobileValue);
                            // The mobile country code is a fixed value, not read from any field.
                            requestBody.put("mobilePhone1Country","+965");
                            if (birthDateValue != null)
                                requestBody.put("dateOfBirth", birthDateValue);


                            // The three preference flags are sent as the strings "true" or
                            // "false", not as JSON booleans.
                            if (emailCheckBox.isChecked()) {
                                requestBody.put("receiveEmail", "true");
                            } else {
                                requestBody.put("receiveEmail", "false");
                            }


                            if(smsNotificationsCheckBox.isChecked()){
                                requestBody.put("receiveSMSNotification", "true");
                            }else{
                                requestBody.put("receiveSMSNotification", "false");
                            }

                            if(promoCheckBox.isChecked()){
                                requestBody.put("receiveSMS", "true");
                            }else{
                                requestBody.put("receiveSMS", "false");
                            }

                        } catch (Exception ex) {
                            // After a failed put the stack trace is printed and the request below
                            // is still queued with the keys put so far.
                            ex.printStackTrace();
                        }

                        final FragmentActivity fragmentActivity = getActivity();
                        final String loadingMsg = getResources().getString(R.string.pleasewait);
                        loadingDialog = LoadingDialog.show(fragmentActivity, true, this);

                        String serviceURL;
                        int requestType;

                        // Edit mode uses a PUT to the self person resource with the
                        // updateUserRegistration action; registration uses a POST to the person
                        // resource.
                        if(isEditMode) {
                            serviceURL = "https://shop.example/wcs/resources/store/10001/person/@self?action=updateUserRegistration";
                            requestType = Request.Method.PUT;
                        } else {
                            serviceURL = "https://shop.example/wcs/resources/store/10001/person";
                            requestType = Request.Method.POST;
                        }

                        // The request and both listeners are given this fragment.
                        RegisterRequest request = new RegisterRequest(this,requestType, serviceURL, requestBody, new RegisterResponseListener(this),
                                new RegisterErrorListener(this));
                        request.setShouldCache(false);
                        // Same caching and retry settings as loadProfile: a 5000 ms first attempt
                        // and one retry.
                        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
                        AppController.getInstance().addToRequestQueue(request, "STORE_APP");
                    } else {
                        // The messages are joined with a newline after each one, and the last
                        // newline is cut off, so "a" and "b" give "a\nb".
                        StringBuilder errors = new StringBuilder();
                        for (String error : errorMsgs) {
                            errors.append(error + '\n');
                        }
                        String errorStr = errors.toString().substring(0, (errors.toString().length() - 1));
                        showNetworkError(null,errorStr,null);
                    }


                }

                // Runs after every submit or update outcome except the birthday early returns,
                // which hide the keyboard themselves.
                hideKeyboard();
                break;

            default:
                break;
        }
    }

    /**
     * Copies the typed logon id (an email address) into the email field while that field still
     * holds the same text as the logon id, so the user types the address once.
     */
    public static class LogonIdWatcher implements android.text.TextWatcher {
        /**
         * Reads and writes the fragment's emailEdit; it is attached only to logonIdEdit.
         */
        public final RegisterFragment fragment;
        /**
         * Decided in beforeTextChanged and read in afterTextChanged for the same edit.
         */
        private boolean mirror;

        public LogonIdWatcher(RegisterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // True when the email still equals the logon id as it was before this edit. With both
            // fields at "ab@x", typing "c" sets the email to "ab@xc"; once the user types a
            // different email, the fields differ and copying stops. Two empty fields count as
            // equal, so copying starts from a blank form.
            mirror = fragment.emailEdit != null
                    && fragment.emailEdit.getText().toString().equals(s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            if (mirror) {
                // Setting the email text does not re-enter this watcher, since it listens only to
                // the logon id field.
                fragment.emailEdit.setText(s.toString());
            }
        }
    }
}
