/*
 * Shows the user's saved addresses as rows and handles taps on them. onCartUpdated builds one row
 * per address from the controller's list, tags each row's views with its position and ticks the
 * primary address. onClick maps a tag back through getAddressAt to open the edit form, ask before
 * deleting, or send a PUT that marks the tapped address primary. Deleting takes two steps: the row
 * tap stores the address in pendingAddressId and shows a confirm dialog, and the dialog callback
 * sends the DELETE. Submit copies the tapped address id into the controller and pops the back
 * stack.
 */
package app.checkout;

import android.text.Html;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

import app.area.AreaHelper;
import app.util.LoadingDialog;
import app.util.OrderStatusHelper;
import app.login.AccountActivity;
import app.model.Address;
import app.util.StringUtils;

/**
 * Lists the saved addresses; lets the user pick the primary one, modify, remove or add an address.
 */
public class AddressListFragment extends BaseFragment implements View.OnClickListener,DialogInterface.OnClickListener{

    /**
     * Container that onCartUpdated empties and refills with one inflated row per address.
     */
    public LinearLayout addressList;
    public RelativeLayout addNewAddressLayout;
    public Button cancelButton;
    public Button submitButton;

    /**
     * Id of the last row tapped in this fragment instance. It is copied to the controller only
     * when Submit is pressed.
     */
    public String selectedAddressId;
    /**
     * Set when the delete dialog is shown and read by the dialog callback, which has no access to
     * the tapped view.
     */
    public String pendingAddressId;
    /**
     * Set from the ischeckoutworkflow argument. When true, every row's make-default text uses the
     * checkout wording.
     */
    public boolean checkoutworkflow=false;
    public TextView subHeading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_checkoutaddress_choose, container, false);
        setHasOptionsMenu(true);

        subHeading = (TextView)rootView.findViewById(R.id.txt_subHeading);
        // Whenever arguments are present the sub-heading is hidden. The headertitle string becomes
        // the subtitle; without one, the shipping-address navigation item is selected.
        if(getArguments()!=null) {
            if(getArguments().getString("headertitle") != null) {
                setSubtitle(getArguments().getString("headertitle"));
            } else {
                selectNavigationItem(R.string.title_shipping_address);
            }
            if(getArguments().getBoolean("ischeckoutworkflow")){
            checkoutworkflow=true;
        }
            subHeading.setVisibility(View.GONE);
        }
        else{
            selectNavigationItem(R.string.title_shipping_address);
        }

        addressList = (LinearLayout) rootView.findViewById(R.id.layout_addresses);
        addNewAddressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_addnewaddress);
        cancelButton = (Button)rootView.findViewById(R.id.btnCancel);
        submitButton = (Button)rootView.findViewById(R.id.btnSubmit);

        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addNewAddressLayout.setOnClickListener(this);

        // Runs after addressList and the buttons are found, because it fills addressList.
        onCartUpdated();

        return rootView;
    }

    /**
     * Rebuilds every row from getShippingAndBillingAddresses. Views are removed first so repeated
     * calls don't stack rows. An empty list leaves the container empty.
     */
    @Override
    public void onCartUpdated() {

        addressList.removeAllViews();

        // An empty list returns right after the clear, so no rows and no tick are shown.
        ArrayList<Address> addressData = (ArrayList) getAppController().getShippingAndBillingAddresses();
        if (addressData.size() == 0)
            return;

        for (int i = 0; i < addressData.size(); i ++) {

            Address address = addressData.get(i);

            View addressView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_checkoutaddress_choose, null);

            TextView nameText = (TextView) addressView.findViewById(R.id.txtFullnameShipping);
            TextView addressLineText = (TextView) addressView.findViewById(R.id.txtAddressLineShipping);
            TextView buildingText = (TextView) addressView.findViewById(R.id.txtAddressLineBuilding);
            TextView blockText = (TextView) addressView.findViewById(R.id.txtBlockShipping);
            TextView cityText = (TextView) addressView.findViewById(R.id.txtStateShipping);
            TextView countryText = (TextView) addressView.findViewById(R.id.txtCountryShipping);
            TextView avenueText = (TextView) addressView.findViewById(R.id.txtAvenueShipping);
            TextView emailText = (TextView) addressView.findViewById(R.id.txtEmailShipping);
            TextView mobileText = (TextView) addressView.findViewById(R.id.txtMobileShipping);
            Button removeButton = (Button) addressView.findViewById(R.id.btn_remove);
            Button modifyButton = (Button) addressView.findViewById(R.id.btn_modify);

            LinearLayout selectableLayout = (LinearLayout) addressView.findViewById(R.id.layoutAddressSelectable);

            // The fragment is the listener for the row buttons as well as the screen's own
            // buttons, so onClick tells them apart by view id.
            removeButton.setOnClickListener(this);
            modifyButton.setOnClickListener(this);
            selectableLayout.setOnClickListener(this);

            StringUtils.setLabeledText(new StringBuilder().append(address.firstName).append(" "), address.lastName, nameText);

            // The four parts of addressLines are shown as flat, floor, building and street. The
            // fourth is also stored as the tag of the address-line view.
            String flat = AreaHelper.extractCity(address.addressLines);
            String floor = AreaHelper.extractLine2(address.addressLines);
            String building = AreaHelper.extractLine1(address.addressLines);
            String street = AreaHelper.extractFirstValue(address.addressLines);

            addressLineText.setTag(street);

            // Flat 5 and floor 2 give "Flat: 5 , Floor: 2". Floor 2 alone gives "Floor: 2". An
            // empty floor always yields "Flat: %s %s". If both are empty, the line is hidden.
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

            // Each row is freshly inflated, so a hidden address line never carries over to another
            // row.
            if(flat.isEmpty() && floor.isEmpty()) {
                addressLineText.setVisibility(View.GONE);
                flat = "";
                floor = "";
            }

            addressLineText.setText(Html.fromHtml(String.format(format, flat, floor)));

            buildingText.setText(Html.fromHtml(String.format("<b>Building</b>: %s , <b>Street</b>: %s", building, street)));

            String avenue = AreaHelper.extractCode(address.addressLines);

            String avenueFormat;

            // Block 4 with avenue 7 gives "Block: 4 , Avenue: 7". With no avenue the format
            // becomes "Block: 4 " and the empty avenue is set to "" so the second placeholder
            // prints nothing.
            if (avenue != null && !avenue.isEmpty()) {
                avenueFormat = "<b>Block</b>: %s , <b>Avenue</b>: %s";
            } else {
                avenueFormat = "<b>Block</b>: %s %s";
                avenue = "";
            }

            blockText.setText(Html.fromHtml(String.format(avenueFormat, AreaHelper.extractPrefix(address.addressLines), avenue)));

            cityText.setText(Html.fromHtml(String.format("<b>Area</b>: %s", address.area)));
            countryText.setText(address.country);
            avenueText.setText(address.avenue);
            emailText.setText(getString(R.string.your_email) + " " + address.email);
            // The mobile label is followed by the phone country value and a hyphen, then the
            // number, which setLabeledText appends.
            StringUtils.setLabeledText(new StringBuilder().append(getString(R.string.mobile_number)).append(" ").append(address.mobilePhoneCountry).append("-"), address.mobile, mobileText);

            addressList.addView(addressView);

            // The row position is the tag. onClick maps it back through getAddressAt, so positions
            // must match the list order used here.
            modifyButton.setTag(i);
            removeButton.setTag(i);
            selectableLayout.setTag(i);

        }

        int count = addressList.getChildCount();

        // First clears the tick on every row, and in the checkout flow relabels the make-default
        // text. The loop below then ticks only the primary row.
        for (int i = 0; i < count; i ++) {
            View child = addressList.getChildAt(i);
            ImageView selectedImage = (ImageView) child.findViewById(R.id.imgSelectedAddress);
            TextView makeDefaultText = (TextView) child.findViewById(R.id.txtMakeDefaultAddress);

            selectedImage.setVisibility(View.INVISIBLE);
            if (checkoutworkflow) {
                makeDefaultText.setText(getString(R.string.default_address_make_checkoutworkflow));
            }


        }

        // The primary is looked up in the same getShippingAndBillingAddresses list the rows were built
        // from, so the tick lands on its own row.
        // Index of the primary address; the first one if none is primary, -1 if there are none
        int defaultAddressIndex = 0;
        // For primaries [false, true, false] the loop stops at index 1. For [false, false] it runs
        // to 2, then falls back to 0 so the first row is ticked. The list has at least one entry
        // here because of the earlier return.
        while (true) {
            if (defaultAddressIndex >= addressData.size()) {
                if (addressData.size() > 0) {
                    defaultAddressIndex = 0;
                } else {
                    defaultAddressIndex = -1;
                }
                break;
            }
            if (addressData.get(defaultAddressIndex).primary) {
                break;
            }
            defaultAddressIndex++;
        }

        // The index must name an existing child row before getChildAt is used. Count equals the
        // number of rows just added.
        if (defaultAddressIndex >= 0 && (count >= defaultAddressIndex + 1)) {
            View child = addressList.getChildAt(defaultAddressIndex);

            ImageView selectedImage = (ImageView) child.findViewById(R.id.imgSelectedAddress);
            TextView makeDefaultText = (TextView) child.findViewById(R.id.txtMakeDefaultAddress);

            selectedImage.setVisibility(View.VISIBLE);
            // On the ticked row the make-default prompt is hidden.
            makeDefaultText.setVisibility(View.GONE);

        }
    }


    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        switch (viewId) {

            case R.id.btn_modify:
                if (view.getTag() == null)
                    break;
                // The tag is the Integer row position set in onCartUpdated.
                int position = (Integer) view.getTag();
                // If no address is found at the position, the form still opens, with a null
                // addressId.
                Address address = getAppController().getAddressAt(position);
                String addressId = address != null ? address.id : null;

                // The fragment must be added before getActivity is cast. The host must be an
                // AccountActivity.
                if (!isAdded())
                    break;

                Bundle arguments = new Bundle();
                arguments.putString("addressId", addressId);

                final AddressFormFragment addressFormFragment = new AddressFormFragment();
                addressFormFragment.setArguments(arguments);
                ((AccountActivity) getActivity()).replaceFragment(addressFormFragment,true);


                break;
            case R.id.btn_remove:
                if (view.getTag() == null)
                    break;
                int index = (Integer)view.getTag();
                address = getAppController().getAddressAt(index);
                // Removal identifies the address by its nickName, which becomes the last URL
                // segment. Without one, a toast is shown and no dialog appears.
                addressId = address != null ? address.nickName : null;
                if (addressId == null) {
                    showToast(getString(R.string.address_notdeleted));
                    break;
                }
                // This fragment is passed as the dialog listener, so the answer arrives in
                // onClick(DialogInterface, int).
                AlertDialog dialog = createConfirmDialog(R.string.confirm, R.string.address_delete_confirmation, R.string.yes, R.string.no, this);
                // pendingAddressId is set only when a dialog exists to be answered.
                if (dialog != null) {
                    pendingAddressId = addressId;
                    dialog.show();
                }
                break;

            case R.id.layout_addnewaddress:
                openAddressForm();
                break;

            case R.id.layoutAddressSelectable:
                // Make the tapped address the primary one

                if (view.getTag() == null)
                    break;

                // Two values come from the same position: the id, kept for Submit, and the
                // nickName, which goes into the PUT URL.
                index = (Integer)view.getTag();
                Address addressSelectable = getAppController().getAddressAt(index);
                selectedAddressId = addressSelectable == null ? null : addressSelectable.id;

                addressSelectable = getAppController().getAddressAt(index);
                addressId = addressSelectable != null ? addressSelectable.nickName : null;

                JSONObject jsonRequest = new JSONObject();


                try {
                    // The primary flag is sent as the string "true", not a JSON boolean.
                    jsonRequest.put("primary", "true");

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.error_server_exception500));
                    break;
                }


                String url = new StringBuilder("https://shop.example/wcs/resources/store/10001/person/@self/contact/")
                        .append(OrderStatusHelper.encodeId(addressId)).toString();

                // Success and failure of the primary-address change are handled by
                // PrimaryAddressListener and PrimaryAddressErrorListener, both given this
                // fragment.
                Request<JSONObject> jsonObjectRequest = new PrimaryAddressRequest(this,
                        Request.Method.PUT,
                        url,
                        jsonRequest,
                        new PrimaryAddressListener(this),
                        new PrimaryAddressErrorListener(this) );


                jsonObjectRequest.setShouldCache(false);
                // Volley starts with a 50000 ms timeout and allows one retry. With multiplier 1.0,
                // the retry's timeout grows to 100000 ms.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                AppController.getInstance().addToRequestQueue(jsonObjectRequest, "SHOP_APP");

                break;

            case R.id.btnCancel:
                // Cancel leaves the controller's selectedAddressId unchanged.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;

            case R.id.btnSubmit:

                // The controller's selectedAddressId changes only if an address row was tapped in this
                // fragment instance.
                if(selectedAddressId!=null) {
                    getAppController().selectedAddressId = selectedAddressId;
                }

                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
        }
    }

    // Callback for 'Address delete' dialog
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The dialog closes first, for either button. Only the positive button goes on to delete.
        dialog.cancel();

        if (which == DialogInterface.BUTTON_POSITIVE) {
            // This is the nickName stored when the dialog was shown.
            String addressId = pendingAddressId;

            // The same loading dialog is passed to both listeners, so whichever one runs can close
            // it.
            LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.pleasewait), true, true);

            String url = new StringBuilder("https://shop.example/wcs/resources/store/10001/person/@self/contact/")
                    .append(OrderStatusHelper.encodeId(addressId)).toString();

            Request<JSONObject> jsonObjectRequest = new AddressDeleteRequest( this,
                    Request.Method.DELETE,
                    url,
                    null,
                    new AddressDeleteListener(this,loadingDialog),
                    new AddressDeleteErrorListener(this,loadingDialog)

            );

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "SHOP_APP");
        }

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
