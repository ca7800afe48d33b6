// Stand-in for the shop's installment (credit account) calls and their KNET payment gateway page (gaps/accounts.md E 7-13).
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The installment accounts of /installments.json and the payments made on them. A payment is composed by the
 * app, paid (or not) on the stand-in's KNET page, whose redirect carries the status, and then confirmed.
 * The page answers "not captured" unless a test's own call ({@link CommerceServer#succeedNextInstallmentPayment})
 * makes the next payment succeed; its Cancel link answers "X", a payment that is unknown or already done "E".
 */
final class InstallmentCalls {
    static final String HISTORY_ESPOT = "Installment_History_Content_Mobile";
    private static final String KNET = "/knet/installment";

    static final class Invoice {
        String invoiceNumber;
        String dueDate;
        BigDecimal dueAmount;
        BigDecimal fine;
        BigDecimal totalBalance;
    }

    static final class Account {
        String civilId;
        String customerNo;
        String name;
        String mobile;
        String email;
        boolean blocked;
        List<Invoice> invoices = new ArrayList<>();
    }

    private static final class Data {
        List<Account> accounts = new ArrayList<>();
    }

    private static final class Payment {
        int n;
        String paymentId;
        String trackingId;
        Account account;
        List<Invoice> invoices;
        BigDecimal amount;
        String status = "PENDING"; // then CAPTURED, NOT CAPTURED or CANCELLED
        String date;
        String transactionId;
        String authCode = "";
        String referenceNo = "";
    }

    private final Views views;
    private final List<Account> accounts;
    private final Map<String, Payment> payments = new LinkedHashMap<>(); // paymentId -> payment
    private final AtomicBoolean succeedNext = new AtomicBoolean();
    private int next = 1;

    private InstallmentCalls(Views views, List<Account> accounts) {
        this.views = views;
        this.accounts = accounts;
    }

    /** Registers the calls; the espot route must come before CoreCalls' espot/{name}. */
    static InstallmentCalls register(Router router, Catalog catalog, State state, Views views) {
        InstallmentCalls c = new InstallmentCalls(views, load().accounts);
        String api = views.api + "/installment";
        router.add("GET", views.api + "/espot/" + HISTORY_ESPOT, c::history);
        router.add("GET", api + "/signInOut", c::signIn);
        router.add("GET", api + "/installmentDetails", c::details);
        router.add("GET", api + "/installmentSummary", c::summary);
        router.add("GET", api + "/installmentPaymentCompose", c::compose);
        router.add("GET", api + "/installmentConfirm", c::confirm);
        router.add("GET", KNET + "/pay", c::knetPage);
        router.add("GET", KNET + "/submit", c::knetSubmit);
        router.add("GET", KNET + "/result", c::knetResult);
        return c;
    }

    /** The next payment submitted on the KNET page is captured (status S) instead of not captured (NC). */
    void succeedNextPayment() {
        succeedNext.set(true);
    }

    private static Data load() {
        try (InputStream in = InstallmentCalls.class.getResourceAsStream("/installments.json")) {
            if (in == null) throw new IllegalStateException("installments.json is not on the classpath (add stubs/data)");
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET signInOut?civilId&customerNo&signInOrOut=signIn: loginFlag "true" for a known pair, else "false". */
    private Reply signIn(Call call) {
        if (!"signIn".equals(call.param("signInOrOut"))) return Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", "Only signIn is served.");
        return Reply.ok(Views.obj("loginFlag", String.valueOf(account(call) != null)));
    }

    /** GET installmentDetails?civilId&customerNo: the account and its open invoices (listOfCredits). */
    private Reply details(Call call) {
        Account a = account(call);
        if (a == null) return unknownAccount();
        BigDecimal left = BigDecimal.ZERO;
        JsonArray credits = new JsonArray();
        for (Invoice i : open(a)) {
            left = left.add(owed(i));
            credits.add(Views.obj("invoiceNumber", i.invoiceNumber, "dueDate", i.dueDate, "dueAmount", views.money(i.dueAmount),
                    "fine", views.money(i.fine), "totalBalance", views.money(i.totalBalance)));
        }
        JsonObject body = new JsonObject();
        body.add("account", Views.obj("name", a.name, "mobile", a.mobile, "email", a.email, "civilId", a.civilId,
                "customerNo", a.customerNo, "amountLeft", views.money(left), "blockedFlag", a.blocked ? "X" : ""));
        body.add("listOfCredits", credits);
        return Reply.ok(body);
    }

    /** GET installmentSummary?invoiceNos=a_b&civilId&customerNo: amountDue (due amounts and fines) and totalDue of those invoices. */
    private Reply summary(Call call) {
        Account a = account(call);
        if (a == null) return unknownAccount();
        List<Invoice> chosen = invoices(a, call.param("invoiceNos"));
        if (chosen == null) return badInvoices(call);
        JsonObject body = new JsonObject();
        body.addProperty("amountDue", due(chosen));
        body.addProperty("totalDue", views.money(owed(chosen)));
        return Reply.ok(body);
    }

    /** GET installmentPaymentCompose?invoiceNos&civilId&customerNo&finalPayment&paymentMethod=Knet: a new payment and its KNET page. */
    private Reply compose(Call call) {
        Account a = account(call);
        if (a == null) return unknownAccount();
        if (a.blocked) return Reply.error(403, "_ERR_ACCOUNT_BLOCKED", "ACCOUNT_BLOCKED", "This account cannot pay online.");
        if (!"Knet".equals(call.param("paymentMethod"))) return Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", "Only Knet is served.");
        List<Invoice> chosen = invoices(a, call.param("invoiceNos"));
        if (chosen == null) return badInvoices(call);
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("finalPayment"));
        } catch (NullPointerException | NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.compareTo(BigDecimal.valueOf(due(chosen))) < 0 || amount.compareTo(owed(chosen)) > 0) {
            return Reply.error(400, "_ERR_BAD_AMOUNT", "BAD_AMOUNT", "Pay at least the amount due and at most what is owed on these invoices.");
        }
        Payment p = new Payment();
        int n = p.n = next++;
        p.paymentId = String.valueOf(800000000000L + n);
        p.trackingId = String.valueOf(9100000 + n);
        p.account = a;
        p.invoices = chosen;
        p.amount = amount;
        payments.put(p.paymentId, p);
        return Reply.ok(Views.obj("url", Views.SHOP + KNET + "/pay?", "paymentId", p.paymentId));
    }

    /** GET installmentConfirm?trackingId&civilId&customerNo&fromPage: the outcome of a payment of that account. */
    private Reply confirm(Call call) {
        Account a = account(call);
        Payment p = null;
        for (Payment each : payments.values()) {
            if (each.trackingId.equals(call.param("trackingId")) && each.account == a) p = each;
        }
        if (p == null) return Reply.notFound("Payment " + call.param("trackingId"));
        if (p.status.equals("PENDING")) return Reply.error(400, "_ERR_PAYMENT_OPEN", "PAYMENT_OPEN", "The payment is not finished.");
        JsonObject body = Views.obj("bankName", "Test Bank", "status", p.status, "date", p.date, "authCode", p.authCode,
                "paymentId", p.transactionId, "paymentIdValue", p.paymentId, "referenceNo", p.referenceNo, "amount", views.money(p.amount));
        body.add("customer", Views.obj("name", a.name));
        return Reply.ok(body);
    }

    /** GET espot/Installment_History_Content_Mobile: one text listing the captured payments, newest first; none, no content. */
    private Reply history(Call call) {
        StringBuilder html = new StringBuilder();
        for (Payment p : payments.values()) {
            if (!p.status.equals("CAPTURED")) continue;
            List<String> numbers = new ArrayList<>();
            for (Invoice i : p.invoices) numbers.add(i.invoiceNumber);
            html.insert(0, "<p>" + p.date + ": " + views.money(p.amount) + " paid for invoices " + String.join(", ", numbers)
                    + " (customer " + p.account.customerNo + ", payment " + p.paymentId + ")</p>");
        }
        List<Catalog.SpotEntry> entries = new ArrayList<>();
        if (html.length() > 0) {
            Catalog.SpotEntry e = new Catalog.SpotEntry();
            e.text = html.toString();
            entries.add(e);
        }
        return Reply.ok(views.espot(HISTORY_ESPOT, entries));
    }

    /** GET knet/installment/pay?paymentid: the gateway page, with a Pay and a Cancel link. */
    private Reply knetPage(Call call) {
        Payment p = payments.get(call.param("paymentid"));
        if (p == null) return html(404, "<p>Unknown payment.</p>");
        String submit = KNET + "/submit?paymentid=" + p.paymentId;
        return html(200, "<h1>KNET payment (stand-in)</h1><p>Payment " + p.paymentId + ": " + views.money(p.amount) + "</p>"
                + "<p><a href=\"" + submit + "\">Pay</a> <a href=\"" + submit + "&amp;cancel=true\">Cancel</a></p>");
    }

    /** GET knet/installment/submit?paymentid[&cancel=true]: decides the payment and redirects to the result with its status. */
    private Reply knetSubmit(Call call) {
        Payment p = payments.get(call.param("paymentid"));
        String status;
        if (p == null || !p.status.equals("PENDING")) {
            status = "E";
        } else if ("true".equals(call.param("cancel"))) {
            status = decide(p, "CANCELLED", "X");
        } else if (succeedNext.getAndSet(false)) {
            status = decide(p, "CAPTURED", "S");
            // The auth code and reference number are worked out from the payment's counter n, not
            // issued by a bank as with a real gateway. So the same sequence of payments always
            // gives the same values.
            p.authCode = String.valueOf(100000 + p.n * 7919 % 900000);
            p.referenceNo = String.valueOf(500000000000L + p.n);
            capture(p);
        } else {
            status = decide(p, "NOT CAPTURED", "NC");
        }
        String query = "paymentid=" + call.param("paymentid") + (status.equals("E") ? "" : "&trackingId=" + p.trackingId) + "&status=" + status;
        return new Reply(302, "text/html; charset=UTF-8", new byte[0]).header("Location", "http://" + call.header("Host") + KNET + "/result?" + query);
    }

    /** GET knet/installment/result?status: the page the gateway returns to (the app stops before it loads). */
    private Reply knetResult(Call call) {
        return html(200, "<p>Payment status: " + call.param("status") + "</p>");
    }

    private String decide(Payment p, String status, String code) {
        p.status = status;
        p.date = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH).format(new Date());
        p.transactionId = String.valueOf(3100000000L + p.n);
        return code;
    }

    /** Pays the fines, then the balances of the payment's invoices in order; the due amounts shrink with the balances. */
    private static void capture(Payment p) {
        BigDecimal rest = p.amount;
        for (Invoice i : p.invoices) {
            BigDecimal fine = rest.min(i.fine);
            i.fine = i.fine.subtract(fine);
            rest = rest.subtract(fine);
            BigDecimal paid = rest.min(i.totalBalance);
            i.totalBalance = i.totalBalance.subtract(paid);
            i.dueAmount = i.dueAmount.subtract(paid).max(BigDecimal.ZERO);
            rest = rest.subtract(paid);
        }
    }

    private Account account(Call call) {
        for (Account a : accounts) {
            if (a.civilId.equals(call.param("civilId")) && a.customerNo.equals(call.param("customerNo"))) return a;
        }
        return null;
    }

    private static List<Invoice> open(Account a) {
        List<Invoice> open = new ArrayList<>();
        for (Invoice i : a.invoices) {
            if (owed(i).signum() > 0) open.add(i);
        }
        return open;
    }

    /** The open invoices of the account named in "no1_no2_..."; null when one is not. */
    private static List<Invoice> invoices(Account a, String numbers) {
        if (numbers == null || numbers.isEmpty()) return null;
        List<Invoice> chosen = new ArrayList<>();
        for (String number : numbers.split("_")) {
            Invoice found = null;
            for (Invoice i : open(a)) {
                if (i.invoiceNumber.equals(number)) found = i;
            }
            if (found == null || chosen.contains(found)) return null;
            chosen.add(found);
        }
        return chosen;
    }

    private static BigDecimal owed(Invoice i) {
        return i.totalBalance.add(i.fine);
    }

    private static BigDecimal owed(List<Invoice> invoices) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Invoice i : invoices) sum = sum.add(owed(i));
        return sum;
    }

    private static double due(List<Invoice> invoices) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Invoice i : invoices) sum = sum.add(i.dueAmount).add(i.fine);
        return sum.setScale(3, RoundingMode.HALF_UP).doubleValue();
    }

    private static Reply unknownAccount() {
        return Reply.error(404, "_ERR_ACCOUNT_NOT_FOUND", "ACCOUNT_NOT_FOUND", "No installment account has this civil id and customer number.");
    }

    private static Reply badInvoices(Call call) {
        return Reply.error(400, "_ERR_BAD_INVOICES", "BAD_INVOICES", "Not open invoices of this account: " + call.param("invoiceNos"));
    }

    private static Reply html(int status, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>KNET</title></head><body>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
