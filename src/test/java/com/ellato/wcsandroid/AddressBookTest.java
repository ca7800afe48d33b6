/*
 * Robolectric tests that log in a shopper whose address book on the local CommerceServer holds
 * three shipping addresses, open the list from the profile, and check the rows, the address form,
 * the primary tick and the requests sent to the contact endpoint. Rows are read by index from the
 * list's child views, so names and ticks come back in display order. Address state is checked both
 * on screen and in AppController, which holds the default address, the selected id and the address
 * list. The helpers log in, open the book, read rows and submit the form, reading messages from
 * the activity's messageDialog.
 */
package com.ellato.wcsandroid;

import static com.ellato.wcsandroid.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.checkout.AddressFormFragment;
import app.checkout.AddressListFragment;
import app.checkout.MyProfileFragment;
import app.login2.LoginFragment;
import app.model.Address;
import app.model.Item;

import com.ellato.wcsandroid.utils.AppController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CommerceServer;

/**
 * The address book from the profile: list, add, edit, make primary, delete, area names. The stand-in's
 * address-book shopper has a billing registration address (not listed) and three shipping addresses,
 * Home (Lina), Office (Omar, primary) and Parents (Huda), so each row's tap must reach its own address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AddressBookTest {
    /**
     * Contact endpoint; appending a nickname addresses one address, e.g. CONTACT + "/Home".
     */
    private static final String CONTACT = "/wcs/resources/store/10001/person/@self/contact";
    private CommerceServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBookListsTheShippingAddressesWithThePrimaryTicked() {
        AddressListFragment book = openAddressBook(logIn());
        // Rows keep the server's order: Home, Office, Parents.
        assertEquals(List.of("Lina Saad", "Omar Saad", "Huda Saad"), names(book));
        // Only the primary Office row shows the tick.
        assertEquals(List.of(false, true, false), ticks(book));
        List<String> office = AppTestSupport.texts(row(book, 1));
        assertTrue(office.toString(), office.containsAll(List.of("Flat: 12 , Floor: 5", "Building: Building 30 , Street: Street 8",
                "Block: Block 2 , Avenue: Avenue 6", "Area: Farwaniya", "Email: addresses@shop.example", "Mobile: +965-55500011")));
        // The default-address line is offered only on the rows that are not primary.
        assertTrue(AppTestSupport.texts(row(book, 0)).contains("Make this my default address"));
        assertFalse(office.contains("Make this my default address"));
        assertEquals("Office", app().getDefaultAddress().nickName);
        // The selected address starts as the primary one, whose id is "70012".
        assertEquals("70012", app().selectedAddressId);
        assertEquals("Office", app().getSelectedAddress().nickName);
    }

    @Test
    public void addChecksTheFieldsCreatesTheAddressSavesItsExtraDetailsAndListsIt() {
        HomeActivity home = logIn();
        openAddressBook(home).addNewAddressLayout.performClick();
        AddressFormFragment form = (AddressFormFragment) screen(home);
        // Seven entries, the first being the "Select Area" placeholder.
        AppTestSupport.idleUntil("the areas", () -> form.areas.size() == 7);
        assertEquals("Select Area", ((Item) form.areaSpinner.getSelectedItem()).key);
        // With an empty form, the recipient is checked first.
        assertEquals("Please enter the recipient name.", submit(home, form));

        form.recipientField.setText("Beach");
        form.firstNameField.setText("Rana");
        form.lastNameField.setText("Saad");
        form.mobileField.setText("5550004");
        form.streetField.setText("Street 3");
        form.blockField.setText("Block 7");
        form.buildingField.setText("Building 1");
        form.floorField.setText("3");
        form.flatField.setText("9");
        form.emailField.setText("rana@shop.example");
        form.extraDetailsField.setText("€€€€€€€€€€€€€€"); // 14 characters, 42 UTF-8 bytes
        // "5550004" has seven digits; each later message shows the order of the checks: recipient,
        // phone, area, extra details.
        assertEquals("The phone number must have at least 8 digits.", submit(home, form));
        form.mobileField.setText("55500044");
        assertEquals("Please select an area.", submit(home, form));
        selectArea(form, "Hawalli");
        // Fourteen characters are rejected here, while "Gate €5" is accepted below.
        assertEquals("Extra details are too long.", submit(home, form));
        // No POST is sent while any check fails.
        assertFalse(server.requests().contains("POST " + CONTACT));

        form.extraDetailsField.setText("Gate €5");
        form.submitButton.performClick();
        AppTestSupport.idleUntil("the book with the new address", () -> screen(home) instanceof AddressListFragment
                && names((AddressListFragment) screen(home)).size() == 4);
        AddressListFragment book = (AddressListFragment) screen(home);
        assertEquals(List.of("Lina Saad", "Omar Saad", "Huda Saad", "Rana Saad"), names(book));
        // The new address becomes the primary one.
        assertEquals(List.of(false, false, false, true), ticks(book));
        assertTrue(AppTestSupport.texts(row(book, 3)).containsAll(List.of("Flat: 9 , Floor: 3", "Building: Building 1 , Street: Street 3", "Area: Hawalli")));
        // The extra details go out in a separate updateExtraFields request after the contact POST.
        assertTrue(server.requests().containsAll(List.of("POST " + CONTACT, "POST /wcs/resources/store/10001/personFields/updateExtraFields")));
        Address added = app().getDefaultAddress();
        // The extra details end up in addressField1.
        assertEquals("Beach|Gate €5|55500044", added.nickName + "|" + added.addressField1 + "|" + added.mobile);
        // The new address is also the selected one.
        assertEquals(added.id, app().selectedAddressId);
    }

    @Test
    public void modifyOpensTheFilledFormAndSavingUpdatesThatAddress() {
        HomeActivity home = logIn();
        // Row 2 is the Parents address.
        row(openAddressBook(home), 2).findViewById(R.id.btn_modify).performClick();
        AddressFormFragment form = (AddressFormFragment) screen(home);
        assertEquals("Parents", form.recipientField.getText().toString());
        // The recipient is the nickname, and the PUT for this address goes to CONTACT +
        // "/Parents".
        assertFalse(form.recipientField.isEnabled());
        assertEquals("Huda|Saad|Street 22|Block 5|Building 4|55500033|huda@shop.example", String.join("|", form.firstNameField.getText(),
                form.lastNameField.getText(), form.streetField.getText(), form.blockField.getText(), form.buildingField.getText(),
                form.mobileField.getText(), form.emailField.getText()));
        AppTestSupport.idleUntil("the saved area", () -> form.areaSpinner.getSelectedItemPosition() > 0);
        // Lets the spinner draw its selected entry so its text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.texts(form.areaSpinner).toString(), AppTestSupport.texts(form.areaSpinner).contains("Jahra"));

        form.streetField.setText("Street 30");
        form.avenueField.setText("Avenue 1");
        form.extraDetailsField.setText("Blue door");
        form.submitButton.performClick();
        AppTestSupport.idleUntil("the book after the update", () -> screen(home) instanceof AddressListFragment
                && AppTestSupport.texts(row((AddressListFragment) screen(home), 2)).contains("Building: Building 4 , Street: Street 30"));
        AddressListFragment book = (AddressListFragment) screen(home);
        assertEquals(List.of("Lina Saad", "Omar Saad", "Huda Saad"), names(book));
        assertTrue(AppTestSupport.texts(row(book, 2)).contains("Block: Block 5 , Avenue: Avenue 1"));
        assertTrue(server.requests().contains("PUT " + CONTACT + "/Parents"));
        // Editing sends a PUT only, never a new POST.
        assertFalse(server.requests().contains("POST " + CONTACT));
        // The list holds only the three shipping addresses, so index 2 is Parents.
        assertEquals("Blue door", app().getShippingAndBillingAddresses().get(2).addressField1);
    }

    @Test
    public void tappingARowMakesThatAddressPrimaryAndSubmitSelectsIt() {
        HomeActivity home = logIn();
        AddressListFragment book = openAddressBook(home);
        // Tapping a row sends a PUT that makes that address primary.
        row(book, 0).findViewById(R.id.layoutAddressSelectable).performClick();
        AppTestSupport.idleUntil("the new tick", () -> ticks(book).equals(List.of(true, false, false)));
        assertTrue(server.requests().contains("PUT " + CONTACT + "/Home"));
        assertEquals("Home", app().getDefaultAddress().nickName);

        book.submitButton.performClick();
        // Submit selects the primary address, Home with id "70011", and goes back to the profile.
        assertEquals("70011", app().selectedAddressId);
        assertTrue(screen(home) instanceof MyProfileFragment);
    }

    @Test
    public void removeAsksFirstNoKeepsTheAddressYesDeletesIt() {
        HomeActivity home = logIn();
        AddressListFragment book = openAddressBook(home);
        row(book, 0).findViewById(R.id.btn_remove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this address?", String.valueOf(shadowOf(confirm).getMessage()));
        // No is pressed without idling; the idle below runs the dismissal.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertEquals(3, names(book).size());

        row(book, 0).findViewById(R.id.btn_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil("the shorter book", () -> names(book).size() == 2);
        assertEquals(List.of("Omar Saad", "Huda Saad"), names(book));
        // A single DELETE, and only for the confirmed Home address.
        assertEquals(List.of("DELETE " + CONTACT + "/Home"), server.requests().stream().filter(r -> r.startsWith("DELETE")).toList());
    }

    @Test
    public void rowsNameTheirAreasWhenTheAreaListWasNotCachedAtLogin() {
        HomeActivity home = AppTestSupport.startApp();
        // Waits until the area list has been saved, then clears it so the login has to get the
        // names some other way.
        AppTestSupport.idleUntil("the area list", () -> home.getSharedPreferences("area", 0).contains("area"));
        home.getSharedPreferences("area", 0).edit().clear().commit();
        logIn(home);
        // Every address, the billing one included, must get an area name.
        AppTestSupport.idleUntil("the area names", () -> app().getShippingAndBillingAddresses().stream().allMatch(a -> a.area != null));
        List<String> texts = AppTestSupport.texts(openAddressBook(home).getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Area: Ahmadi", "Area: Farwaniya", "Area: Jahra")));
    }

    // ---- helpers ----

    private static AppController app() {
        return AppController.getInstance();
    }

    private static HomeActivity logIn() {
        HomeActivity home = AppTestSupport.startApp();
        logIn(home);
        return home;
    }

    /** Logs the stand-in's address-book shopper in from the User tab. */
    private static void logIn(HomeActivity home) {
        home.findViewById(R.id.home_menu_user).performClick();
        LoginFragment login = (LoginFragment) screen(home);
        login.usernameField.setText("addresses@shop.example");
        login.passwordField.setText("test-pass-2");
        login.loginButton.performClick();
        // Three addresses mean the shopper's whole book has loaded.
        AppTestSupport.idleUntil("the shopper's addresses", () -> app().user != null && app().getShippingAndBillingAddresses().size() == 3);
        // Runs the pending fragment changes before the caller opens the book.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** User tab, then the profile's address book row. */
    private static AddressListFragment openAddressBook(HomeActivity home) {
        home.findViewById(R.id.home_menu_user).performClick();
        screen(home).getView().findViewById(R.id.layout_addressbook).performClick();
        return (AddressListFragment) screen(home);
    }

    private static View row(AddressListFragment book, int i) {
        // getChildAt returns null for an index past the last row.
        return book.addressList.getChildAt(i);
    }

    private static List<String> names(AddressListFragment book) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < book.addressList.getChildCount(); i++) {
            names.add(((TextView) row(book, i).findViewById(R.id.txtFullnameShipping)).getText().toString());
        }
        return names;
    }

    private static List<Boolean> ticks(AddressListFragment book) {
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < book.addressList.getChildCount(); i++) {
            // A row counts as ticked when its tick image is VISIBLE.
            ticks.add(row(book, i).findViewById(R.id.imgSelectedAddress).getVisibility() == View.VISIBLE);
        }
        return ticks;
    }

    private static void selectArea(AddressFormFragment form, String name) {
        for (int i = 0; i < form.areas.size(); i++) {
            // Same key matching as in AccountTest: no match leaves the selection unchanged.
            if (name.equals(form.areas.get(i).key)) form.areaSpinner.setSelection(i);
        }
    }

    /** Taps Submit and returns the message the form shows, closing its dialog. */
    private static String submit(HomeActivity home, AddressFormFragment form) {
        form.submitButton.performClick();
        AppTestSupport.idleUntil("the form's message", () -> home.messageDialog != null && home.messageDialog.isShowing());
        String text = String.valueOf(shadowOf(home.messageDialog).getMessage());
        // No looper idle after the tap; the next idleUntil lets the dialog close.
        home.messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }
}
