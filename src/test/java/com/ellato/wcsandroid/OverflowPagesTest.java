/*
 * Drives the home screen's overflow menu by row index and checks what each row opens: content
 * pages fetched from the CommerceServer's espot endpoint, the contact form and its enquiry, an
 * embedded map, and outside intents. Each test starts a fresh server and app in setUp, and
 * tearDown stops the server. The open helper taps a row and waits until the container holds a new
 * fragment of the wanted type whose view exists. leaveBeforeTheAnswer instead backs out while the
 * page's request is still unanswered.
 */
package com.ellato.wcsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.checkout.BrowserFragment;
import app.checkout.ContactUsFragment;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.CommerceServer;

/** The overflow menu's pages and outside links, against the stand-in's page espots and contact mailbox. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OverflowPagesTest {
    /**
     * Prefix of the request lines the server records for page content; the page name follows it,
     * as in ESPOT + "FAQ".
     */
    private static final String ESPOT = "GET /wcs/resources/store/10001/espot/";
    private CommerceServer server;
    private HomeActivity home;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        home = AppTestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void faqPrivacyAndReturnPolicyShowTheirPagesFromTheServer() {
        // Each row holds the menu row index, the espot name the request ends with, the expected
        // heading, and a text the page body contains.
        String[][] pages = {{"2", "FAQ", "FAQ", "How long does delivery take?"},
                {"4", "PrivacyPolicy", "Privacy Policy", "never sell them to anyone"},
                {"5", "ReturnPolicy", "Return Policy", "returned within 14 days"}};
        for (String[] page : pages) {
            ContactUsFragment screen = open(Integer.parseInt(page[0]), ContactUsFragment.class);
            // Waits on the text view, then checks that the web view was given the same content
            // through loadDataWithBaseURL.
            AppTestSupport.idleUntil(page[1], () -> screen.textViewData.getText().toString().contains(page[3]));
            assertEquals(page[2], home.headingView.getText().toString());
            assertTrue(shadowOf(screen.webView).getLastLoadDataWithBaseURL().data.contains(page[3]));
            assertTrue(server.requests().contains(ESPOT + page[1]));
        }
    }

    @Test
    public void contactUsShowsThePageChecksTheFormAndSendsTheEnquiry() {
        ContactUsFragment screen = open(6, ContactUsFragment.class);
        AppTestSupport.idleUntil("the contact page", () -> screen.textViewData.getText().toString().contains("Call us on"));
        EditText name = (EditText) screen.nameField;
        EditText email = (EditText) screen.emailField;
        // Name, subject and comments stay empty and the email has no domain, so one tap must flag
        // all four fields. Phone is left empty and is not checked.
        email.setText("someone@");
        screen.sendEnquiryButton.performClick();
        assertEquals(home.getString(R.string.valid_name), String.valueOf(name.getError()));
        assertEquals(home.getString(R.string.valid_email), String.valueOf(email.getError()));
        assertEquals(home.getString(R.string.valid_subject), String.valueOf(screen.subjectField.getError()));
        assertEquals(home.getString(R.string.valid_comments), String.valueOf(screen.commentsField.getError()));

        // A corrected field loses its message when the user leaves it.
        name.setText("Sam Tester");
        // Moving focus from name to email is what clears the error. Both requestFocus calls must
        // succeed, or the check below would prove nothing.
        assertTrue(name.requestFocus() && email.requestFocus());
        assertNull(name.getError());

        email.setText("sam@mail.example");
        screen.phoneField.setText("55512345");
        screen.subjectField.setText("Delivery");
        screen.commentsField.setText("When does my order arrive?");
        screen.sendEnquiryButton.performClick();
        // The wait ends only when the server has recorded the enquiry and the latest toast is the
        // success message.
        AppTestSupport.idleUntil("the enquiry", () -> !server.enquiries().isEmpty()
                && home.getString(R.string.success_contactussend).equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> enquiries = server.enquiries();
        // Exactly one enquiry: the first tap, with invalid fields, must not have sent anything.
        assertEquals(1, enquiries.size());
        assertEquals("Sam Tester", enquiries.get(0).get("name"));
        assertEquals("sam@mail.example", enquiries.get(0).get("email"));
        assertEquals("55512345", enquiries.get(0).get("telephone"));
        assertEquals("When does my order arrive?", enquiries.get(0).get("comment"));
    }

    @Test
    public void aPageLeftBeforeItsAnswerOrItsFailureArrivesOpensAgain() {
        // First leaves while the FAQ answer is outstanding, then leaves again with the next FAQ
        // request set to fail with 500. After both, opening FAQ must still load the page.
        leaveBeforeTheAnswer(2);
        server.failNext("GET", "/wcs/resources/store/10001/espot/FAQ", 500);
        leaveBeforeTheAnswer(2);
        ContactUsFragment faq = open(2, ContactUsFragment.class);
        AppTestSupport.idleUntil("the FAQ", () -> faq.textViewData.getText().toString().contains("How long does delivery take?"));
    }

    @Test
    public void storeLocatorOpensTheMapInTheBrowserScreen() {
        BrowserFragment screen = open(7, BrowserFragment.class);
        WebView webView = screen.webView;
        // The exact URL is compared, so any change to the map link breaks this check.
        assertEquals("https://www.google.com/maps/d/embed?mid=zA-KG2SUl9IA.kem302KYAeQ4", shadowOf(webView).getLastLoadedUrl());
        assertEquals(home.getString(R.string.title_store_locator), home.headingView.getText().toString());
    }

    @Test
    public void serviceCentreOpensTheBrowserAndShareAppOffersTheStoreLink() {
        home.overflowButton.performClick();
        // Row 0 leaves the app through an ACTION_VIEW intent instead of opening a fragment.
        home.overflowMenu.performItemClick(0);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith(
                "https://www.shop.example/webapp/wcs/stores/servlet/StaticPageDisplayView?")
                && view.getDataString().contains("emsName=ServiceCenterContactUsEspot"));

        home.overflowButton.performClick();
        // Row 3 wraps an ACTION_SEND intent in a chooser; the shared text is the share message and
        // the store link joined by one space.
        home.overflowMenu.performItemClick(3);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.shareAppText) + " " + home.getString(R.string.googlePlayLink),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Taps the overflow button and the menu row, and goes back as soon as the stand-in has the screen's request;
     * the main looper does not run meanwhile, so the answer cannot reach the screen first.
     */
    private void leaveBeforeTheAnswer(int row) {
        // Only requests made after this count are considered, so an earlier espot request does not
        // end the wait.
        int asked = server.requests().size();
        home.overflowButton.performClick();
        home.overflowMenu.performItemClick(row);
        // Runs the fragment transaction now, so the screen starts and sends its request without
        // the looper being idled.
        home.getSupportFragmentManager().executePendingTransactions();
        // Polls at most 500 times at 20 ms, about 10 seconds, before the assertion below reports
        // the missing request.
        for (int i = 0; i < 500 && server.requests().stream().skip(asked).noneMatch(r -> r.startsWith(ESPOT)); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        assertTrue("the stand-in has the page's request", server.requests().stream().skip(asked).anyMatch(r -> r.startsWith(ESPOT)));
        // Goes back before the looper has delivered the answer, which is the case under test.
        home.onBackPressed();
    }

    /** Taps the overflow button and the menu row, and waits for the screen it opens. */
    private <T extends Fragment> T open(int row, Class<T> type) {
        // Keeps the fragment shown before the tap. Waiting for a different instance stops a screen
        // of the same type, such as FAQ after Privacy Policy, from ending the wait too early.
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.container);
        home.overflowButton.performClick();
        home.overflowMenu.performItemClick(row);
        // A one-slot array lets the lambda store the fragment it found, so that fragment can be
        // returned.
        Fragment[] shown = new Fragment[1];
        AppTestSupport.idleUntil(type.getSimpleName(), () -> (shown[0] = home.getSupportFragmentManager()
                .findFragmentById(R.id.container)) != before && type.isInstance(shown[0]) && shown[0].getView() != null);
        return type.cast(shown[0]);
    }
}
