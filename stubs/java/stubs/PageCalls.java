// Stand-in for the shop's content pages (espots ContactUsMobile, FAQ, PrivacyPolicy, ReturnPolicy) and its contact form mailbox (contactus/postContactDetails), gaps/checkout2.md E 1-2.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The pages of /pages.json, each served as an espot with one marketing text (its HTML), and the enquiries sent
 * with the contact form, kept with the user whose tokens sent them.
 */
final class PageCalls {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static final class Data {
        String recipientEmail;
        Map<String, String> pages = new LinkedHashMap<>();
    }

    private final State state;
    private final Views views;
    private final Data data;
    private final List<Map<String, String>> enquiries = new ArrayList<>();

    private PageCalls(State state, Views views, Data data) {
        this.state = state;
        this.views = views;
        this.data = data;
    }

    /** Registers the calls; the espot routes must come before CoreCalls' espot/{name}. */
    static PageCalls register(Router router, Catalog catalog, State state, Views views) {
        PageCalls c = new PageCalls(state, views, load());
        for (String name : c.data.pages.keySet()) {
            router.add("GET", views.api + "/espot/" + name, c::page);
        }
        router.add("POST", views.api + "/contactus/postContactDetails", c::postContactDetails);
        return c;
    }

    /** The enquiries received so far, oldest first: enquiryId, userId and the fields sent. */
    List<Map<String, String>> enquiries() {
        synchronized (enquiries) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> e : enquiries) copy.add(new LinkedHashMap<>(e));
            return copy;
        }
    }

    private static Data load() {
        try (InputStream in = PageCalls.class.getResourceAsStream("/pages.json")) {
            if (in == null) throw new IllegalStateException("pages.json is not on the classpath (add stubs/data)");
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET espot/{page}: the page's HTML as the one marketing text of the espot. */
    private Reply page(Call call) {
        String name = call.segments.get(call.segments.size() - 1);
        Catalog.SpotEntry entry = new Catalog.SpotEntry();
        entry.text = data.pages.get(name);
        return Reply.ok(views.espot(name, List.of(entry)));
    }

    /**
     * POST contactus/postContactDetails {name, email, telephone, subject, comment, recipientEmail}: keeps the enquiry
     * of a known session. Name, subject and comment must be given, email must be an address, and recipientEmail
     * the shop's contact address.
     */
    private Reply postContactDetails(Call call) {
        State.Session s = state.session(call);
        if (s == null) return Reply.invalidToken();
        JsonObject body = call.json();
        Map<String, String> enquiry = new LinkedHashMap<>();
        for (String field : new String[] {"name", "email", "telephone", "subject", "comment", "recipientEmail"}) {
            JsonElement e = body.get(field);
            enquiry.put(field, e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim());
        }
        for (String field : new String[] {"name", "subject", "comment"}) {
            if (enquiry.get(field).isEmpty()) {
                return Reply.error(400, "_ERR_MISSING_FIELD", "MISSING_FIELD", "The " + field + " is missing.");
            }
        }
        if (!EMAIL.matcher(enquiry.get("email")).matches()) {
            return Reply.error(400, "_ERR_INVALID_EMAIL", "INVALID_EMAIL", "The email address is not valid.");
        }
        if (!enquiry.get("recipientEmail").equalsIgnoreCase(data.recipientEmail)) {
            return Reply.error(400, "_ERR_UNKNOWN_RECIPIENT", "UNKNOWN_RECIPIENT", "Enquiries go to " + data.recipientEmail + ".");
        }
        synchronized (enquiries) {
            enquiry.put("enquiryId", String.valueOf(enquiries.size() + 1));
            enquiry.put("userId", s.user.userId);
            enquiries.add(enquiry);
        }
        return Reply.json(201, Views.obj("enquiryId", enquiry.get("enquiryId")));
    }
}
