/*
 * Robolectric tests that drive the account screens reached from the bottom User tab against a
 * local CommerceServer, checking on-screen messages, stored preferences, the AppController's user
 * and the server's request log. Each test starts HomeActivity through AppTestSupport, clicks real
 * views, then waits with idleUntil, because server answers arrive asynchronously. After a dialog
 * button is tapped, the main looper is idled so the dialog's handlers run. The private helpers
 * open a screen, act, wait for a condition, and return the fragment or the message text for the
 * assertions. The server field is replaced partway through one test, so tearDown stops whichever
 * instance is current.
 */
package com.ellato.wcsandroid;

import static com.ellato.wcsandroid.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.checkout.AddressListFragment;
import app.checkout.DatePickerFragment;
import app.checkout.MyProfileFragment;
import app.checkout.OrderHistoryFragment;
import app.checkout.WishlistsFragment;
import app.login2.LoginFragment;
import app.login2.RegisterFragment;
import app.ui.PrefsHelper;
import app.util.LoadingDialog;

import com.ellato.wcsandroid.utils.AppController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CommerceServer;

/** The account jobs from the User tab: log in, forgot password, register, edit profile, profile, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AccountTest {
    private static final String API = "/wcs/resources/store/10001";
    /**
     * Logon id of the seeded shopper; "test-pass-1" is the password that logs it in.
     */
    private static final String SHOPPER = "shopper@shop.example";
    /**
     * Not final, because the expired-session test stops this server and starts a new one in its
     * place.
     */
    private CommerceServer server;

    @Before
    public void setUp() {
        // Started before each test and stopped in tearDown, so every test talks to a server this
        // class started for it.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInChecksTheFieldsShowsAWrongPasswordAndLoadsTheProfile() {
        HomeActivity home = AppTestSupport.startApp();
        // Captured before the login so the test can later prove that logging in replaced the guest
        // token.
        String guestToken = PrefsHelper.readPref(home, "WCToken");
        ((LoginFragment) openUserTab(home)).guestLoginButton.performClick(); // goes on as the guest it is
        // The guest button leaves the login screen, but nobody is logged in yet, so tapping the
        // tab again shows LoginFragment.
        assertFalse(screen(home) instanceof LoginFragment);
        LoginFragment login = (LoginFragment) openUserTab(home);

        // With both fields empty, validation stays on the client: the username field gets an
        // error, the password field gets a shake animation, and nothing is sent.
        login.loginButton.performClick();
        assertEquals("Fields cannot be blank", login.usernameField.getError().toString());
        assertNotNull(login.passwordField.getAnimation());

        login.usernameField.setText(SHOPPER);
        login.passwordField.setText("wrong-pass-1");
        login.loginButton.performClick();
        // The wrong password reaches the server, and its answer appears in the activity's message
        // dialog.
        AlertDialog error = awaitMessage(home, "the login error");
        assertEquals("The logon ID or the password is not correct.", message(error));
        press(error, DialogInterface.BUTTON_POSITIVE);
        assertNull(app().user);

        login.passwordField.setText("test-pass-1");
        login.loginButton.performClick();
        // Waits on the points rather than the user alone, because the loyalty points ("120") load
        // after the profile.
        AppTestSupport.idleUntil("the profile and loyalty points", () -> app().user != null && "120".equals(app().user.loyaltyPoints));
        assertEquals("true", PrefsHelper.readPref(home, "ISLOGGEDIN"));
        assertNotEquals(guestToken, PrefsHelper.readPref(home, "WCToken"));
        assertEquals(SHOPPER, PrefsHelper.readPref(home, "loginid"));
        assertEquals("Sam", app().user.firstName);
        // Logging in also fetches the cart.
        assertTrue(server.requests().contains("GET " + API + "/cart/@self"));
        // The loading dialog shown during the login must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once logged in, the same tab opens MyProfileFragment instead of the login screen.
        assertTrue(openUserTab(home) instanceof MyProfileFragment);
    }

    @Test
    public void forgotPasswordChecksTheEmailAndSendsTheReset() {
        HomeActivity home = AppTestSupport.startApp();
        LoginFragment login = (LoginFragment) openUserTab(home);

        login.forgotPasswordText.performClick();
        // The forgot-password box is a plain Dialog, not an AlertDialog, so it is found through
        // ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView email = dialog.findViewById(R.id.editText_email);
        email.setText("not-an-email");
        dialog.findViewById(R.id.buttonAdd).performClick();
        assertEquals("Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
        // An invalid address only gives a toast; the dialog stays open for another try.
        assertTrue(dialog.isShowing());

        email.setText(SHOPPER);
        dialog.findViewById(R.id.buttonAdd).performClick();
        // The dialog closes only after the server has answered the reset request.
        AppTestSupport.idleUntil("the reset answer", () -> !dialog.isShowing());
        assertEquals("Email Sent Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().contains("POST " + API + "/passwordReset/resetPassword"));

        // Dismiss closes the dialog without a request.
        login.forgotPasswordText.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.buttonDismiss).performClick();
        assertFalse(again.isShowing());
        // Exactly one reset request in total: the invalid email and the Dismiss tap sent none.
        assertEquals(1, server.requests().stream().filter(r -> r.endsWith("/resetPassword")).count());
    }

    @Test
    public void anExpiredSessionLogsInAgainWithTheSavedIdOrSaysSoAndLogsOut() throws Exception {
        HomeActivity home = logIn();
        String oldToken = PrefsHelper.readPref(home, "WCToken");
        // The stand-in restarts and knows no session: the update gets CMN1039E and the app logs in again.
        server.stop();
        server = AppTestSupport.startServer();
        // The update goes out with a token the new server does not know, which makes the app log
        // in again with the saved id and password.
        openEditProfile(home).updateButton.performClick();
        AppTestSupport.idleUntil("the new login", () -> "Login Success".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(oldToken, PrefsHelper.readPref(home, "WCToken"));
        assertTrue(server.requests().contains("POST " + API + "/loginidentity"));

        // A password reset made elsewhere ends every session, and the saved password now gets 2030.
        HttpURLConnection reset = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + server.port() + API + "/passwordReset/resetPassword").openConnection();
        reset.setRequestMethod("POST");
        reset.setDoOutput(true);
        // The reset is posted straight to the server, not through the app, so the app's saved
        // password stops working.
        reset.getOutputStream().write(("{\"logonId\":\"" + SHOPPER + "\"}").getBytes(StandardCharsets.UTF_8));
        // A 200 answer confirms the reset before the app is exercised again.
        assertEquals(200, reset.getResponseCode());
        // The re-login with the saved password now fails, so the app shows the expiry message
        // instead.
        openEditProfile(home).updateButton.performClick();
        AppTestSupport.idleUntil("the expiry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your session has expired. Please login again.".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the message restarts the app at SplashActivity and drops the user.
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(app().user);
    }

    @Test
    public void registerChecksTheFormShowsTheServerErrorAndCreatesTheShopper() {
        HomeActivity home = AppTestSupport.startApp();
        ((LoginFragment) openUserTab(home)).signupLayout.performClick();
        RegisterFragment form = (RegisterFragment) screen(home);
        // The area list arrives asynchronously and selectArea needs it.
        AppTestSupport.idleUntil("the areas", () -> form.areaList.size() > 1);
        form.logonIdEdit.setText(SHOPPER);
        form.passwordEdit.setText("abc12");
        form.confirmPasswordEdit.setText("abc12");
        // "abc12" has five characters, one short of the 6 to 12 range.
        assertEquals("The password must be 6 to 12 characters long, with both letters and digits.", submit(home, form.submitButton));
        form.passwordEdit.setText("abc123");
        form.confirmPasswordEdit.setText("abc123");
        form.firstNameEdit.setText("Noor");
        form.lastNameEdit.setText("Ali");
        form.phoneEdit.setText("22334455");
        // "5566778" has seven digits, so the mobile check fails next.
        form.mobileEdit.setText("5566778");
        selectArea(form, "Farwaniya");
        form.blockEdit.setText("4");
        form.streetAddressEdit.setText("Street 9");
        form.buildingEdit.setText("15");
        // The email field mirrors the logon id typed earlier.
        assertEquals(SHOPPER, form.emailEdit.getText().toString());
        assertEquals("The mobile number must have 8 digits.", submit(home, form.submitButton));

        form.mobileEdit.setText("55667788");
        Calendar today = Calendar.getInstance();
        // Today's date as a birthday is rejected.
        pickBirthday(home, form, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertEquals("Please enter a valid date of birth.", submit(home, form.submitButton));

        // Months count from 0, so month 5 is June, shown as "1995-06-20".
        pickBirthday(home, form, 1995, 5, 20);
        assertEquals("1995-06-20", form.birthdayView.getText().toString());
        // The form now passes every local check, and the server rejects SHOPPER because that logon
        // id already exists.
        assertTrue(submit(home, form.submitButton).contains("already in use"));

        // A fresh logon id lets POST /person succeed, and the new shopper is logged in.
        form.logonIdEdit.setText("noor@shop.example");
        form.submitButton.performClick();
        AppTestSupport.idleUntil("the new shopper's profile", () -> app().user != null);
        assertEquals("noor@shop.example", app().user.logonId);
        assertEquals("Noor", app().user.firstName);
        assertEquals("Farwaniya", app().getDefaultAddress().area);
        assertEquals("true", PrefsHelper.readPref(home, "ISLOGGEDIN"));
        assertTrue(server.requests().contains("POST " + API + "/person"));
        // Runs the pending navigation so the screen check sees where registration leads.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen(home) instanceof RegisterFragment || screen(home) instanceof LoginFragment);
    }

    @Test
    public void editProfileIsPrefilledFromTheProfileAndSendsTheUpdate() {
        HomeActivity home = logIn();
        RegisterFragment form = openEditProfile(home);
        assertEquals("Sam", form.firstNameEdit.getText().toString());
        assertEquals("51234567", form.mobileEdit.getText().toString());
        assertEquals("Street 5", form.streetAddressEdit.getText().toString());
        assertEquals("Block 3", form.blockEdit.getText().toString());
        assertEquals("Avenue 2", form.avenueEdit.getText().toString());
        assertEquals("Building 12", form.buildingEdit.getText().toString());
        // Floor and flat are checked together, as "2|7".
        assertEquals("2|7", form.floorEdit.getText() + "|" + form.flatEdit.getText());
        assertEquals("290010112345", form.civilIdEdit.getText().toString());
        assertEquals("Kuwaiti", form.nationalityEdit.getText().toString());
        assertEquals("Near the park", form.extraDetailsEdit.getText().toString());
        assertEquals("1990-04-12", form.birthdayView.getText().toString());
        // Both spinners are checked by position, not by text.
        assertEquals(1, form.genderSpinner.getSelectedItemPosition());
        assertEquals(0, form.languageSpinner.getSelectedItemPosition());
        assertTrue(form.promoCheckBox.isChecked() && form.smsNotificationsCheckBox.isChecked() && !form.emailCheckBox.isChecked());

        form.firstNameEdit.setText("Samuel");
        form.mobileEdit.setText("59998888");
        form.updateButton.performClick();
        // Waits on the reloaded user, because the update is followed by a profile fetch.
        AppTestSupport.idleUntil("the updated profile", () -> "Samuel".equals(app().user.firstName));
        assertEquals("Your profile was updated.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().contains("PUT " + API + "/person/@self?action=updateUserRegistration"));
        assertEquals("-1", app().user.preferredLanguage); // the stand-in's, reloaded: the language was not touched
        // Lets the profile screen redraw so it shows the new mobile number.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTestSupport.texts(screen(home).getView()).contains("Mobile: +965-59998888"));
    }

    @Test
    public void theProfileScreenShowsTheDefaultAddressAndPointsAndOpensItsRows() {
        HomeActivity home = logIn();
        // The points load after the user, so the profile is opened only once they are there.
        AppTestSupport.idleUntil("the loyalty points", () -> app().user.loyaltyPoints != null);
        MyProfileFragment profile = (MyProfileFragment) openUserTab(home);
        List<String> texts = AppTestSupport.texts(profile.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Sam Tester", "Mobile: +965-51234567",
                "Email: shopper@shop.example", "Area: Hawalli", "Building: Building 12 , Street: Street 5")));
        assertEquals("Loyalty points you can use: 120", profile.loyaltyPointsText.getText().toString());

        // openRow goes back to the profile between rows, so each row is tapped from the profile
        // screen.
        assertTrue(openRow(home, R.id.layout_addressbook) instanceof AddressListFragment);
        assertTrue(openRow(home, R.id.layout_orderhistory) instanceof OrderHistoryFragment);
        assertTrue(openRow(home, R.id.layout_wishlist) instanceof WishlistsFragment);
        assertTrue(openRow(home, R.id.txt_profile_edit) instanceof RegisterFragment);
    }

    @Test
    public void logOutAsksFirstDeletesTheIdentityAndRestartsAtSplash() {
        HomeActivity home = logIn();
        MyProfileFragment profile = (MyProfileFragment) openUserTab(home);
        profile.getView().findViewById(R.id.txt_profile_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to log out?", message(confirm));
        // No closes the dialog and keeps the shopper logged in.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(confirm.isShowing());
        assertNotNull(app().user);

        profile.getView().findViewById(R.id.txt_profile_logout).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // One-element array, so the lambda can store the intent it finds.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result is
        // kept rather than read again.
        AppTestSupport.idleUntil("the restart", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(server.requests().contains("DELETE " + API + "/loginidentity/@self"));
        assertEquals("", PrefsHelper.readPref(home, "WCToken"));
        assertEquals("", PrefsHelper.readPref(home, "ISLOGGEDIN"));
        assertEquals(SHOPPER, PrefsHelper.readPref(home, "loginid"));
        // Logging out clears the token, the login flag and the password, but keeps loginid.
        assertEquals("", PrefsHelper.readPref(home, "password"));
        assertNull(app().user);
    }

    @Test
    public void aFailedProfileLoadClosesItsLoadingDialog() {
        HomeActivity home = AppTestSupport.startApp();
        LoginFragment login = (LoginFragment) openUserTab(home);
        // HomeActivity's first resume asks for the profile too; the failure is for the login's request.
        AppTestSupport.idleUntil("the start's profile request", () -> server.requests().contains("GET " + API + "/person/@self"));
        // Waiting for the start's own profile request first makes this single armed failure hit
        // the login's request instead.
        server.failNext("GET", API + "/person/@self", 500);
        login.usernameField.setText(SHOPPER);
        login.passwordField.setText("test-pass-1");
        login.loginButton.performClick();
        // The profile error appears after a login that otherwise worked; OK closes it.
        press(awaitMessage(home, "the profile error after login"), DialogInterface.BUTTON_POSITIVE);
        assertNoLoadingDialog();

        // The failure was armed for one request only, so this login goes through.
        logIn(home);
        RegisterFragment form = openEditProfile(home);
        // This time the failure hits the profile reload after the update; the PUT itself still
        // reaches the server.
        server.failNext("GET", API + "/person/@self", 500);
        form.updateButton.performClick();
        awaitMessage(home, "the profile error after the update");
        assertTrue(server.requests().contains("PUT " + API + "/person/@self?action=updateUserRegistration"));
        assertNoLoadingDialog();
    }

    // ---- helpers ----

    private static AppController app() {
        // Singleton that holds the user and the addresses shared between screens.
        return AppController.getInstance();
    }

    /** Taps the bottom User tab and returns the screen it opens. */
    private static Fragment openUserTab(HomeActivity home) {
        home.findViewById(R.id.home_menu_user).performClick();
        // screen is read right after the click, so the tab's fragment is assumed to be in place
        // without idling.
        return screen(home);
    }

    /** Starts the app and logs the seeded shopper in from the User tab. */
    private static HomeActivity logIn() {
        HomeActivity home = AppTestSupport.startApp();
        logIn(home);
        return home;
    }

    private static void logIn(HomeActivity home) {
        LoginFragment login = (LoginFragment) openUserTab(home);
        login.usernameField.setText(SHOPPER);
        login.passwordField.setText("test-pass-1");
        // The login request is asynchronous; the wait below covers both the profile and the area
        // name.
        login.loginButton.performClick();
        // The address's area is named once the area list has come (HomeActivity asks for it at the start).
        AppTestSupport.idleUntil("the shopper's profile", () -> app().user != null && app().getDefaultAddress() != null
                && app().getDefaultAddress().area != null);
        // Runs the fragment changes queued by the login before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** User tab, then Edit on the profile screen; waits until the area list has selected the saved area. */
    private static RegisterFragment openEditProfile(HomeActivity home) {
        Fragment profile = openUserTab(home);
        profile.getView().findViewById(R.id.txt_profile_edit).performClick();
        RegisterFragment form = (RegisterFragment) screen(home);
        // Position 0 is the spinner's first entry, so a position above it means the saved area was
        // matched.
        AppTestSupport.idleUntil("the saved area", () -> form.areaSpinner.getSelectedItemPosition() > 0);
        return form;
    }

    /**
     * Taps a row on the profile screen and returns the screen it opens.
     */
    private static Fragment openRow(HomeActivity home, int row) {
        Fragment profile = screen(home);
        if (!(profile instanceof MyProfileFragment)) {
            // Goes back only one step, enough when the previous row opened a single screen above
            // the profile.
            home.onBackPressed();
            profile = screen(home);
        }
        profile.getView().findViewById(row).performClick();
        return screen(home);
    }

    /**
     * Matches on each Item's key; no match leaves the selection as it was, and on duplicate keys
     * the last one wins.
     */
    private static void selectArea(RegisterFragment form, String name) {
        for (int i = 0; i < form.areaList.size(); i++) {
            if (name.equals(form.areaList.get(i).key)) form.areaSpinner.setSelection(i);
        }
    }

    /** Opens the DatePickerFragment from the birthday field and sets a date (month from 0). */
    private static void pickBirthday(HomeActivity home, RegisterFragment form, int year, int month, int day) {
        form.birthdayView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker lives in the framework fragment manager, not the support one, under the tag
        // "Date".
        DatePickerFragment picker = (DatePickerFragment) home.getFragmentManager().findFragmentByTag("Date");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        // Confirming the dialog is what writes the chosen date into birthdayView.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and returns the message the form (or the server) answers, closing its dialog. */
    private static String submit(HomeActivity home, View button) {
        button.performClick();
        // Local validation and server errors both use the activity's message dialog, so one wait
        // serves both.
        AlertDialog dialog = awaitMessage(home, "the form's message");
        String text = message(dialog);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return text;
    }

    /** Taps a dialog button; the dialog handles the tap on the main looper. */
    private static void press(AlertDialog dialog, int button) {
        // The click posts the dialog's work to the main looper, which is idled so it runs before
        // the caller goes on.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNoLoadingDialog() {
        // Fails if any LoadingDialog that was ever shown is still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a loading dialog is still open", d instanceof LoadingDialog && d.isShowing());
        }
    }

    /** The activity's message dialog (BaseFragment.showNetworkError), once it shows. */
    private static AlertDialog awaitMessage(HomeActivity home, String what) {
        // messageDialog is null until the first message, hence the null check.
        AppTestSupport.idleUntil(what, () -> home.messageDialog != null && home.messageDialog.isShowing());
        return home.messageDialog;
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf gives "null" for a missing message instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
