// Stand-in for the commerce REST server the app talks to (/wcs/resources/store/{storeId}/... and /wcsstore/ images), for tests and the start command.
package stubs;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the commerce server on the JDK's HttpServer, bound to 127.0.0.1.
 * Data comes from the classpath: /catalog.json and /placeholders/*.png (the folder stubs/data).
 * The host of a request is ignored: the app's fixed hosts are all sent here with their path and query.
 * Requests are handled one at a time on one thread, so the state needs no locking.
 */
public final class CommerceServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final Router router = new Router();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, String> failureCodes = new HashMap<>();
    private final Map<String, Integer> stalls = new HashMap<>();
    private final InstallmentCalls installments;
    private final PageCalls pages;
    private final CheckoutCalls checkout;
    private final OrderCalls orderCalls;

    private CommerceServer(int port) throws IOException {
        Catalog catalog = Catalog.load();
        State state = new State(catalog);
        Views views = new Views(catalog);
        installments = InstallmentCalls.register(router, catalog, state, views); // before CoreCalls: it serves one espot
        pages = PageCalls.register(router, catalog, state, views); // before CoreCalls: it serves the page espots
        CoreCalls.register(router, catalog, state, views);
        ProductCalls.register(router, catalog, state, views);
        BrowseCalls.register(router, catalog, state, views);
        AccountCalls.register(router, catalog, state, views);
        AddressCalls.register(router, catalog, state, views);
        WishlistCalls.register(router, catalog, state, views);
        checkout = CheckoutCalls.register(router, catalog, state, views); // serves cart/@self too
        orderCalls = OrderCalls.register(router, catalog, state, views); // order history and detail from the orders checkout keeps
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "commerce-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port; port 0 takes any free port (see {@link #port()}). */
    public static CommerceServer start(int port) {
        try {
            return new CommerceServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server stand-in on port " + port, e);
        }
    }

    /** The bound port. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Leaves the next n requests with this method and path (no query) unanswered, so that the app times out. */
    public void stallNext(String method, String path, int n) {
        synchronized (failures) {
            stalls.put(method + " " + path, n);
        }
    }

    /** The requests served so far, as "METHOD /path?query", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Makes the next request with this method and path (no query) fail with this status and an error body. */
    public void failNext(String method, String path, int status) {
        synchronized (failures) {
            failures.put(method + " " + path, status);
        }
    }

    /** As failNext, with this errorCode in the error body (e.g. "CMN1039E", an expired session). */
    public void failNext(String method, String path, int status, String errorCode) {
        synchronized (failures) {
            failureCodes.put(method + " " + path, errorCode);
        }
        failNext(method, path, status);
    }

    /** Makes the next request with this method and path answer 200 with an empty object (e.g. an espot without content). */
    public void emptyNext(String method, String path) {
        failNext(method, path, 200);
    }

    /** The contact enquiries the stand-in has received, oldest first (enquiryId, userId and the fields sent). */
    public List<Map<String, String>> enquiries() {
        return pages.enquiries();
    }

    /** Tests only: the next installment payment paid on the stand-in's KNET page is captured (else: not captured). */
    public void succeedNextInstallmentPayment() {
        installments.succeedNextPayment();
    }

    /** Tests only: the next shop payment made on the stand-in's KNET or credit card page is paid (else: not paid). */
    public void succeedNextPayment() {
        checkout.succeedNextPayment();
    }

    /** The orders a user has placed, oldest first, as JSON text in the form order/{id} answers. */
    public List<String> orders(String userId) {
        return checkout.orders(userId);
    }

    /** Tests only: the back office moves a placed order to this status (e.g. "S" shipped, "X" cancelled). */
    public void setOrderStatus(String orderId, String status) {
        if (!orderCalls.setStatus(orderId, status)) throw new IllegalArgumentException("no placed order " + orderId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Call call = new Call(method, rawPath, rawQuery, exchange.getRequestHeaders(), body);
            Integer failure;
            String code;
            synchronized (failures) { // a request is listed only with its failure taken, so a test that saw it can set the next
                synchronized (requests) {
                    requests.add(method + " " + call.path + (rawQuery == null ? "" : "?" + rawQuery));
                }
                if (stalls.getOrDefault(method + " " + call.path, 0) > 0) {
                    stalls.merge(method + " " + call.path, -1, Integer::sum);
                    return; // no answer: the exchange stays open until the app gives up or the stand-in stops
                }
                failure = failures.remove(method + " " + call.path);
                code = failureCodes.remove(method + " " + call.path);
            }
            if (failure != null && failure == 200) {
                reply = Reply.ok(new com.google.gson.JsonObject());
            } else if (failure != null) {
                reply = Reply.error(failure, "_ERR_STAND_IN_FAILURE", code != null ? code : String.valueOf(failure), "Failure asked for by the test.");
            } else {
                reply = router.dispatch(call);
            }
        } catch (JsonParseException | IllegalArgumentException e) {
            reply = Reply.error(400, "_ERR_BAD_REQUEST", "BAD_REQUEST", "The request is not valid: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "_ERR_GENERIC", "500", "The server stand-in failed: " + e);
        }
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** java -cp <classes>:<gson>:stubs/data stubs.CommerceServer [port] */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CommerceServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Server stand-in listening on http://127.0.0.1:" + server.port());
    }
}
