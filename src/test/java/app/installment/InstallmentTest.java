/*
 * Drives the installment flow through HomeActivity against a local CommerceServer: sign-in,
 * account summary, transaction summary, the KNET page, and the confirmation and history screens.
 * Each test taps views, then waits on the main looper with idleUntil or waitFor for the next
 * fragment or text, and checks both what the screen shows and the exact request lines the server
 * recorded. The helpers chain in order: signIn reaches a screen after login, toTransaction reaches
 * the transaction summary, pay reaches the KNET fragment and follow plays a KNET link through the
 * WebViewClient. Server calls such as succeedNextInstallmentPayment, emptyNext and failNext come
 * before the action whose answer they shape.
 */
package app.installment;

import static com.ellato.wcsandroid.AppTestSupport.idleUntil;
import static com.ellato.wcsandroid.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ellato.wcsandroid.AppTestSupport;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CommerceServer;

/** Installment payments from the overflow menu, against the stand-in's accounts and its KNET page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class InstallmentTest {
    /**
     * A civil ID and customer number pair the server accepts; the tests expect requests to carry
     * both values verbatim.
     */
    private static final String CIVIL_ID = "280010100011";
    private static final String CUSTOMER_NO = "500101";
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
    public void signInOpensTheSummaryForAKnownPairOnly() {
        // The right civil ID with a wrong customer number keeps the login screen and raises the
        // Invalid Credentials toast.
        signIn(CIVIL_ID, "500999", InstallmentLoginFragment.class);
        idleUntil("the refusal", () -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()));
        signIn(CIVIL_ID, CUSTOMER_NO, AccountSummaryFragment.class);
        // The sign-in is a GET whose query carries both fields plus fixed redirect, format and tag
        // parameters, in this order.
        assertTrue(server.requests().contains("GET /wcs/resources/store/10001/installment/signInOut?&civilId=" + CIVIL_ID
                + "&customerNo=" + CUSTOMER_NO + "&signInOrOut=signIn&URL=/&responseFormat=json&errorURL=/&tag=Mobile"));
    }

    @Test
    public void summaryShowsTheAccountAndSubmitNeedsAnEmailAndAnInvoice() {
        // This second account is shown as blocked: its label is visible, and the submit button,
        // the select-all row and the total checkbox are hidden.
        signIn("280010100022", "500202", AccountSummaryFragment.class);
        idleUntil("the blocked account", () -> shown().contains("Omar Sampleton"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtBlockedAccount).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_fragment_accountsummary_submit).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearlayout_fragment_accountsummary_selectall).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cb_listitem_invoice_totalbalance).getVisibility());
        click(R.id.btn_fragment_accountsummary_logout);

        signIn(CIVIL_ID, CUSTOMER_NO, AccountSummaryFragment.class);
        idleUntil("the account", () -> shown().contains("Sara Testfield"));
        assertTrue(shown().toString(), shown().containsAll(List.of(CIVIL_ID, CUSTOMER_NO, "+965 5000 0011", "392.500",
                "700101", "10-01-2025", "KD 25.000", "KD 2.500", "KD 150.000", "700102", "KD 240.000")));
        // The three inputs walk the checks in order: an empty e-mail, an e-mail refused as
        // invalid, then a valid one with no invoice selected. Because the first case also has no
        // invoice selected, its toast shows that the e-mail is checked before the invoices.
        String[] refusals = {"", "sara@mail", "sara@mail.example"};
        int[] messages = {R.string.enter_emailaddress, R.string.enter_valid_emailaddress, R.string.select_invoice};
        for (int i = 0; i < refusals.length; i++) {
            ((EditText) home.findViewById(R.id.et_fragment_accountsummary_email)).setText(refusals[i]);
            click(R.id.btn_fragment_accountsummary_submit);
            assertEquals(home.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // Select-all ticks the total checkbox, and submit then sends both invoice numbers joined
        // by an underscore, with dueDate 999.
        click(R.id.linearlayout_fragment_accountsummary_selectall);
        assertTrue(((CheckBox) home.findViewById(R.id.cb_listitem_invoice_totalbalance)).isChecked());
        click(R.id.btn_fragment_accountsummary_submit);
        waitFor(TransactionSummaryFragment.class);
        assertTrue(server.requests().contains("GET /wcs/resources/store/10001/installment/installmentSummary?invoiceNos=700101_700102"
                + "&dueDate=999&civilId=" + CIVIL_ID + "&customerNo=" + CUSTOMER_NO + "&tag=Mobile"));
    }

    @Test
    public void transactionSummaryAddsTheExtraAmountAndPayOpensKnet() {
        toTransaction();
        assertTrue(shown().toString(), shown().containsAll(List.of("KD 67.5", "KD 392.500")));
        type("1234567.1234"); // at most 5 integer digits without a point, 3 decimals
        // Typed key by key, the sixth and seventh digits are refused, the point is kept and the
        // fourth decimal is refused, leaving 12345.123.
        assertEquals("12345.123", amountField().getText().toString());
        // The final payment is KD 67.5 plus the typed extra: 67.5 + 12345.123 = 12412.623, and
        // later 67.5 + 2.5 = 70.000, shown with three decimals.
        assertEquals("KD 12412.623", text(R.id.txt_fragment_transcsummary_finalpayment));
        amountField().setText("");
        type("2.5");
        assertEquals("KD 70.000", text(R.id.txt_fragment_transcsummary_finalpayment));
        click(R.id.btn_fragment_transcsummary_pay);
        KnetPaymentFragment knet = waitFor(KnetPaymentFragment.class);
        // The test expects the KNET WebView to cancel when it meets a certificate error.
        assertEquals("cancel", AppTestSupport.certificateErrorAnswer(knet.webView));
        // The loaded page is the server's KNET pay URL with the payment id and the entered e-mail,
        // and the compose request carries the invoices, the 70.000 total, the e-mail and Knet as
        // the method.
        assertEquals("http://127.0.0.1:" + server.port() + "/knet/installment/pay?paymentid=800000000001"
                + "&notify_EMailSender_recipent=sara@mail.example", shadowOf(knet.webView).getLastLoadedUrl());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("installmentPaymentCompose?invoiceNos=700101_700102")
                && r.contains("&finalPayment=70.000&emailId=sara@mail.example&paymentMethod=Knet")));
    }

    @Test
    public void knetStatusDecidesTheConfirmation() throws IOException {
        toTransaction();
        follow(pay("2.5"), "Cancel"); // X: the failure is shown on the summary, as for NC
        // Cancelling returns to the account summary, and the confirm request uses the first
        // tracking id with fromPage=detailPage.
        waitFor(AccountSummaryFragment.class);
        idleUntil("the cancelled payment's panel", () -> shown().contains("3100000001"));
        assertTrue(server.requests().toString().contains("installmentConfirm?trackingId=9100001&customerNo=" + CUSTOMER_NO
                + "&civilId=" + CIVIL_ID + "&fromPage=detailPage&tag=Mobile"));

        click(R.id.btn_fragment_accountsummary_submit);
        waitFor(TransactionSummaryFragment.class);
        follow(pay("2.5"), "Pay"); // not paid: NC
        waitFor(AccountSummaryFragment.class);
        idleUntil("the not captured panel", () -> shown().contains("3100000002"));
        // Tracking ids and payment ids rise by one per payment, from 9100001 and 800000000001, and
        // the expected values rely on that.
        assertTrue(shown().toString(), shown().containsAll(List.of("9100002", "KD 70.000", "800000000002", "3100000002")));
        assertTrue(server.requests().toString().contains("installmentConfirm?trackingId=9100002&customerNo=" + CUSTOMER_NO
                + "&civilId=" + CIVIL_ID + "&fromPage=detailPage&tag=Mobile"));

        // Only the next payment succeeds; without this call the Pay link ends in the not-captured
        // result, as the fourth payment below shows.
        server.succeedNextInstallmentPayment();
        click(R.id.btn_fragment_accountsummary_submit);
        waitFor(TransactionSummaryFragment.class);
        follow(pay("2.5"), "Pay"); // S
        waitFor(PaymentSuccessFragment.class);
        assertTrue(shown().toString(), shown().containsAll(List.of("Sara Testfield", "Test Bank", "CAPTURED", "KD 70.000",
                "800000000003", "3100000003", "500000000003", String.valueOf(100000 + 3 * 7919))));
        // A captured payment confirms with fromPage=confirmOrder instead of detailPage.
        assertTrue(server.requests().toString().contains("installmentConfirm?trackingId=9100003&customerNo=" + CUSTOMER_NO
                + "&civilId=" + CIVIL_ID + "&fromPage=confirmOrder&tag=Mobile"));

        // A confirmation without the customer and the amount shows the screens without them.
        server.emptyNext("GET", "/wcs/resources/store/10001/installment/installmentConfirm");
        click(R.id.btn_fragment_transaction_sucess_summary);
        waitFor(AccountSummaryFragment.class);
        click(R.id.btn_fragment_accountsummary_submit);
        waitFor(TransactionSummaryFragment.class);
        follow(pay("2.5"), "Pay"); // NC
        waitFor(AccountSummaryFragment.class);
        // The empty confirm answer still leaves tracking id 9100004 on the failure panel.
        idleUntil("the tracking id without the amount", () -> shown().contains("9100004"));
        // A second emptyNext is needed here, since the first one was used by the previous
        // payment's confirm request.
        server.emptyNext("GET", "/wcs/resources/store/10001/installment/installmentConfirm");
        server.succeedNextInstallmentPayment();
        click(R.id.btn_fragment_accountsummary_submit);
        waitFor(TransactionSummaryFragment.class);
        follow(pay("2.5"), "Pay"); // S
        waitFor(PaymentSuccessFragment.class);
        assertFalse(shown().contains("Sara Testfield"));
    }

    @Test
    public void confirmationButtonsGoBackToTheSummaryAndToTheLogin() throws IOException {
        toTransaction();
        server.succeedNextInstallmentPayment();
        follow(pay("2.5"), "Pay");
        waitFor(PaymentSuccessFragment.class);
        click(R.id.btn_fragment_transaction_sucess_summary);
        waitFor(AccountSummaryFragment.class);
        // 392.500 less the 70.000 paid leaves 322.500 on the summary.
        idleUntil("the amount left after the payment", () -> shown().contains("322.500"));

        server.succeedNextInstallmentPayment();
        click(R.id.btn_fragment_accountsummary_submit);
        waitFor(TransactionSummaryFragment.class);
        follow(pay("1"), "Pay");
        waitFor(PaymentSuccessFragment.class);
        click(R.id.btn_fragment_transaction_sucess_logout);
        // After a second captured payment, the success screen's logout button returns to the
        // login.
        waitFor(InstallmentLoginFragment.class);
    }

    @Test
    public void historyShowsTheEspotTextOrTheBundledText() throws IOException {
        openLogin();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The history item may not be in the toolbar menu yet, so the test polls for it before
        // invoking it.
        idleUntil("the history menu item", () -> toolbar.getMenu().findItem(R.id.action_history) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_history, 0);
        waitFor(InstallmentHistoryFragment.class);
        // Before any payment, the history shows the bundled large_text string.
        idleUntil("the bundled text", () -> shown().contains(home.getString(R.string.large_text)));

        // Leaving before a failed answer comes: the answer only closes the loading dialog.
        home.onBackPressed();
        waitFor(InstallmentLoginFragment.class);
        server.failNext("GET", "/wcs/resources/store/10001/espot/Installment_History_Content_Mobile", 500);
        toolbar.getMenu().performIdentifierAction(R.id.action_history, 0);
        // Running the pending transactions opens the history fragment now, so its loading dialog
        // exists when getLatestDialog reads it.
        home.getSupportFragmentManager().executePendingTransactions();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        home.onBackPressed();
        idleUntil("the failed answer", () -> !loading.isShowing());
        assertTrue(screen() instanceof InstallmentLoginFragment);

        // This back press leaves the login, so the signIn inside toTransaction reopens it from the
        // overflow menu.
        home.onBackPressed();
        toTransaction();
        server.succeedNextInstallmentPayment();
        follow(pay("2.5"), "Pay");
        waitFor(PaymentSuccessFragment.class);
        click(R.id.txt_toolbar_history);
        waitFor(InstallmentHistoryFragment.class);
        // After the payment, the history text reached from the toolbar link lists the amount and
        // both invoices.
        idleUntil("the payment in the history", () -> text(R.id.txt).contains("70.000 paid for invoices 700101, 700102"));
    }

    private void openLogin() {
        // The installment login is the second item, index 1, of the overflow menu.
        home.overflowButton.performClick();
        home.overflowMenu.performItemClick(1);
        waitFor(InstallmentLoginFragment.class);
    }

    /** Opens the login from the overflow menu unless it shows, signs in and waits for the next screen. */
    private void signIn(String civilId, String customerNo, Class<? extends Fragment> next) {
        // The login may already show, for example after a logout or a refused sign-in, and in that
        // case reopening it is skipped.
        if (!(screen() instanceof InstallmentLoginFragment)) {
            openLogin();
        }
        ((EditText) home.findViewById(R.id.etLogonId)).setText(civilId);
        ((EditText) home.findViewById(R.id.etLogonPassword)).setText(customerNo);
        click(R.id.btnLogin);
        waitFor(next);
    }

    /** Signs in, selects all invoices and submits with an e-mail. */
    private void toTransaction() {
        signIn(CIVIL_ID, CUSTOMER_NO, AccountSummaryFragment.class);
        // Waiting for the last invoice number makes sure the list is loaded before select-all is
        // tapped.
        idleUntil("the invoices", () -> shown().contains("700102"));
        ((EditText) home.findViewById(R.id.et_fragment_accountsummary_email)).setText("sara@mail.example");
        click(R.id.linearlayout_fragment_accountsummary_selectall);
        click(R.id.btn_fragment_accountsummary_submit);
        waitFor(TransactionSummaryFragment.class);
    }

    /** On the transaction summary: enters the extra amount and pays. */
    private KnetPaymentFragment pay(String extra) {
        // The field is cleared first because type appends to any amount left in it.
        amountField().setText("");
        type(extra);
        click(R.id.btn_fragment_transcsummary_pay);
        return waitFor(KnetPaymentFragment.class);
    }

    /** Taps a link of the stand-in's KNET page and hands its redirect to the WebViewClient, as the WebView does. */
    private void follow(KnetPaymentFragment knet, String link) throws IOException {
        WebView web = knet.webView;
        String page = shadowOf(web).getLastLoadedUrl();
        // The KNET page is fetched over HTTP and searched for the anchor whose text is link. The
        // link text goes into the pattern unescaped, so it must be plain text such as Pay or
        // Cancel.
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + link + "</a>").matcher(read((HttpURLConnection) new URL(page).openConnection()));
        assertTrue(link, m.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the result is resolved
        // against the page URL.
        URL target = new URL(new URL(page), m.group(1).replace("&amp;", "&"));
        // The link URL and then its redirect target are offered to the WebViewClient in the order
        // a real WebView would report them, because the Robolectric WebView loads no pages itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, target.toString());
        HttpURLConnection redirect = (HttpURLConnection) target.openConnection();
        // Redirects are not followed, so the 302 response and its Location header can be read and
        // passed on.
        redirect.setInstanceFollowRedirects(false);
        assertEquals(302, redirect.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.getHeaderField("Location"));
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Appends one character at a time so the field's input filter judges each keystroke, as it
     * would for a user typing.
     */
    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            amountField().append(String.valueOf(c));
        }
    }

    private EditText amountField() {
        return home.findViewById(R.id.et_fragment_transcsummary_totaldue_enteramount);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also fails on a view
        // with no handler. Idling the main looper then runs the work that the click posted.
        assertTrue(home.findViewById(id).performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private List<String> shown() {
        return texts(home.findViewById(R.id.container));
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends Fragment> T waitFor(Class<T> type) {
        return AppTestSupport.waitFor(home, type);
    }
}
