/*
 * Shows the signed-in user's profile screen. onCreateView fills the name, address, contact and
 * loyalty views from the app controller's user and default address, and onClick routes the address
 * book, order history, wish list, edit and logout actions. The address is built from several
 * values taken from the address's addressLines array and rendered as HTML with bold labels.
 * Tapping the loyalty row toggles the points text and rotates an arrow with one of two prepared
 * animations, which animateArrow restarts on each tap.
 */
package app.checkout;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellato.wcsandroid.R;

import org.json.JSONArray;

import app.area.AreaHelper;
import app.login.AccountActivity;
import app.login2.RegisterFragment;
import app.model.Address;
import app.model.UserProfile;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener
{
    public TextView fullNameText;
    public TextView mobileText;
    public TextView addressLineText;
    public TextView buildingText;
    public TextView stateText;
    public TextView countryText;
    public TextView emailText;
    public TextView blockText;
    public TextView loyaltyPointsText;
    public RelativeLayout loyaltyLayout;

    public ImageView loyaltyArrow;
    /**
     * Both animations are built once in onCreateView and reused on every toggle of the loyalty
     * row.
     */
    public RotateAnimation collapseAnimation;
    public RotateAnimation expandAnimation;

    @Override
    public boolean handleBackPressed()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_myprofile, container, false);
        setHasOptionsMenu(true);

        selectNavigationItem(R.string.title_my_profile);

        RelativeLayout addressBookLayout = (RelativeLayout) root.findViewById(R.id.layout_addressbook);
        addressBookLayout.setOnClickListener(this);

        RelativeLayout orderHistoryLayout = (RelativeLayout) root.findViewById(R.id.layout_orderhistory);
        orderHistoryLayout.setOnClickListener(this);

        RelativeLayout wishlistLayout = (RelativeLayout) root.findViewById(R.id.layout_wishlist);
        wishlistLayout.setOnClickListener(this);

        fullNameText = (TextView) root.findViewById(R.id.txtFullnameShipping);
        mobileText = (TextView) root.findViewById(R.id.txtMobileShipping);
        addressLineText = (TextView) root.findViewById(R.id.txtAddressLineShipping);
        buildingText = (TextView) root.findViewById(R.id.txtAddressLineBuilding);
        stateText = (TextView) root.findViewById(R.id.txtStateShipping);
        countryText = (TextView) root.findViewById(R.id.txtCountryShipping);
        emailText = (TextView) root.findViewById(R.id.txtEmailShipping);
        blockText = (TextView) root.findViewById(R.id.txtBlockShipping);
        loyaltyPointsText = (TextView) root.findViewById(R.id.txt_user_loyalty_point);
        loyaltyLayout = (RelativeLayout) root.findViewById(R.id.layout_loyalty);
        loyaltyArrow=(ImageView) root.findViewById(R.id.arrowLoyalty);

        TextView editText = (TextView) root.findViewById(R.id.txt_profile_edit);
        editText.setOnClickListener(this);
        TextView logoutText = (TextView) root.findViewById(R.id.txt_profile_logout);
        logoutText.setOnClickListener(this);
        loyaltyLayout.setOnClickListener(this);

        // Rotates about the view's centre from 0 to 90 degrees over 250 ms. setFillAfter keeps the
        // arrow at 90 degrees after the animation ends, which is the angle collapseAnimation
        // starts from.
        expandAnimation = new RotateAnimation(0, 90,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setInterpolator(new LinearInterpolator());
        expandAnimation.setDuration(250);
        expandAnimation.setFillAfter(true);

        // The reverse turn, from 90 back to 0 degrees, runs 50 ms faster than the expand.
        collapseAnimation = new RotateAnimation(90, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        collapseAnimation.setInterpolator(new LinearInterpolator());
        collapseAnimation.setDuration(200);
        collapseAnimation.setFillAfter(true);

        // With no user or no default address, every profile field keeps its text from the layout
        // and the loyalty row keeps its layout visibility.
        UserProfile user = getAppController().user;

        if (user != null)
        {
            Address address = getAppController().getDefaultAddress();
            if (address != null)
            {
                fullNameText.setText(address.firstName + " " + address.lastName);

                countryText.setText(address.country);

                JSONArray addressLines=address.addressLines;
                String flat=AreaHelper.extractCity(addressLines);
                String floor=AreaHelper.extractLine2(addressLines);
                String building=AreaHelper.extractLine1(addressLines);
                String street=AreaHelper.extractFirstValue(addressLines);
                String addressLine;
                String buildingLine;
                String blockLine;

                // Picks the pattern for the flat and floor line. For example, flat "" with floor
                // "3" gives "%s<b>Floor</b>: %s", which formats to Floor: 3, while flat "12" with
                // floor "3" gives Flat: 12 , Floor: 3.
                if(flat==null || flat.isEmpty()){
                    addressLine="%s<b>Floor</b>: %s";
                    flat="";
                }else {
                    addressLine = "<b>Flat</b>: %s , <b>Floor</b>: %s";
                }

                // Without a floor only the flat is shown
                if(floor==null || floor.isEmpty()){
                    addressLine = "<b>Flat</b>: %s %s";
                    floor="";
                }

                // When both values are empty the line is hidden. It is still formatted below, so
                // the text view always receives a value.
                if(flat.isEmpty() && floor.isEmpty()){
                    addressLineText.setVisibility(View.GONE);
                    flat="";
                    floor="";
                }

                // Html.fromHtml turns the b tags into bold labels. String.format prints a null
                // argument as the word null, so building, street or block show that way when they
                // are absent.
                addressLineText.setText(Html.fromHtml(String.format(addressLine,flat,floor)));

                buildingLine="<b>Building</b>: %s , <b>Street</b>: %s";
                String block = AreaHelper.extractPrefix(addressLines);
                String avenue=AreaHelper.extractCode(addressLines);

                // An empty avenue drops its label. For example, block "4" gives Block: 4 followed
                // by a blank, while avenue "7" gives Block: 4 , Avenue: 7.
                if(avenue==null || avenue.isEmpty()){
                    avenue="";
                    blockLine="<b>Block</b>: %s %s";
                }else {
                    blockLine = "<b>Block</b>: %s , <b>Avenue</b>: %s";
                }
                buildingText.setText(Html.fromHtml(String.format(buildingLine,building,street)));
                blockText.setText(Html.fromHtml(String.format(blockLine,block,avenue)));


                String stateLine = "<b>Area</b>: %s";
                stateText.setText(Html.fromHtml(String.format(stateLine,address.area)));

                // The country code and number are joined by a hyphen, so code 1 and number 2345
                // read as 1-2345 after the label.
                mobileText.setText(getString(R.string.mobile_number) + " " + address.mobilePhoneCountry + "-"
                        + address.mobile);
                emailText.setText(getString(R.string.your_email) + " " + address.email);

                // A loyalty error hides the whole loyalty row, but the points text inside it is
                // still filled.
                loyaltyLayout.setVisibility(user.loyaltyError ? View.GONE : View.VISIBLE);
                // Null or whitespace-only points show as 0 instead of a blank.
                String loyaltyPoints = user.loyaltyPoints == null || user.loyaltyPoints.trim().equals("")
                        ? "0" : user.loyaltyPoints;
                loyaltyPointsText.setText(getString(R.string.loyalty_points_netconsumablepoints) +" "+ loyaltyPoints);
            }
        }

        return root;
    }

    @Override
    public void onClick(View v)
    {
        // Order history and wish list open only when isAdded() holds, but edit opens without that check.
        // All three cast getActivity() to AccountActivity, so the host must be one.
        switch (v.getId())
        {
            case R.id.layout_addressbook:
                openAddressList(getString(R.string.title_my_address), false);
                break;

            case R.id.layout_orderhistory:
                if (isAdded())
                {
                    ((AccountActivity) getActivity()).replaceFragment(new OrderHistoryFragment(), true);
                }
                break;

            case R.id.layout_wishlist:
                if (isAdded())
                {
                    ((AccountActivity) getActivity()).replaceFragment(new WishlistsFragment(true), true);
                }
                break;

            // Toggles on the points text's own visibility. If it is visible, the text is hidden
            // and the arrow turns back with type 2; otherwise the text is shown and the arrow
            // turns with type 1.
            case R.id.layout_loyalty:
                if (loyaltyPointsText.getVisibility() == View.VISIBLE)
                {
                    loyaltyPointsText.setVisibility(View.GONE);
                    animateArrow(loyaltyArrow, 2);

                }
                else
                {
                    loyaltyPointsText.setVisibility(View.VISIBLE);
                    animateArrow(loyaltyArrow, 1);
                }
                break;

            case R.id.txt_profile_edit:
                ((AccountActivity) getActivity()).replaceFragment(new RegisterFragment(), true);
                break;

            case R.id.txt_profile_logout:
                // The dialog is not cancelable, so the user must answer Yes or No. Both listeners
                // receive this fragment.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.dialog);
                builder.setMessage(getResources().getString(R.string.log_out_msg))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new LogoutConfirmListener(this))
                        .setNegativeButton(getResources().getString(R.string.no), new CancelDialogClickListener(this));
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    /**
     * Stops any running rotation first, so a quick second tap starts the new turn at once. Type 1
     * runs the expand turn, type 2 the collapse, and any other value only clears the animation.
     */
    public final void animateArrow(View v, int type)
    {
        v.clearAnimation();
        if (type == 1)
        {
            v.startAnimation(expandAnimation);
        }
        else if (type == 2)
        {
            v.startAnimation(collapseAnimation);
        }
    }
}
