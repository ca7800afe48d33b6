// Stand-in for the commerce server's member and order database: users, their tokens and their carts, kept in memory.
package stubs;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Everything the requests change. Only one request thread touches it (see CommerceServer). */
final class State {

    static final class User {
        final String userId;
        final boolean registered;
        String logonId;
        String password;
        int loyaltyPoints;
        JsonObject profile = new JsonObject(); // the person fields (firstName, addressLine, contact, ...)
        Cart cart;
        final List<JsonObject> orders = new ArrayList<>(); // placed orders, oldest first, as order/{id} answers them (CheckoutCalls)

        User(String userId, boolean registered) {
            this.userId = userId;
            this.registered = registered;
        }
    }

    /** One identity handed out by guestidentity or loginidentity. */
    static final class Session {
        final String wcToken;
        final String trustedToken;
        final String personalizationId;
        final User user;

        Session(String wcToken, String trustedToken, String personalizationId, User user) {
            this.wcToken = wcToken;
            this.trustedToken = trustedToken;
            this.personalizationId = personalizationId;
            this.user = user;
        }
    }

    static final class Line {
        final String orderItemId;
        final String productId; // a SKU id or a bundle (PackageBean) id
        int quantity;

        Line(String orderItemId, String productId, int quantity) {
            this.orderItemId = orderItemId;
            this.productId = productId;
            this.quantity = quantity;
        }
    }

    static final class Cart {
        final String orderId;
        final List<Line> lines = new ArrayList<>();

        Cart(String orderId) {
            this.orderId = orderId;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();      // userId -> user
    final Map<String, Session> sessions = new HashMap<>();      // WCToken -> session
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001;
    private int nextOrderId = 50001;
    private int nextOrderItemId = 60001;

    State(Catalog catalog) {
        for (Catalog.Shopper s : catalog.shoppers) {
            User u = newUser(true);
            u.logonId = s.logonId;
            u.password = s.password;
            u.loyaltyPoints = s.loyaltyPoints;
            u.profile = s.profile.deepCopy();
        }
    }

    User newUser(boolean registered) {
        User u = new User(String.valueOf(nextUserId++), registered);
        users.put(u.userId, u);
        return u;
    }

    User registeredUser(String logonId) {
        for (User u : users.values()) {
            if (u.registered && u.logonId != null && u.logonId.equalsIgnoreCase(logonId)) return u;
        }
        return null;
    }

    /** New tokens for a user: WCToken "userId,random", WCTrustedToken "userId,random". */
    Session newSession(User user) {
        Session s = new Session(user.userId + "," + token(), user.userId + "," + token(),
                System.currentTimeMillis() + "-" + (1000 + random.nextInt(9000)), user);
        sessions.put(s.wcToken, s);
        return s;
    }

    /**
     * The session of the request's WCToken; null when the token is missing or unknown, or when a
     * WCTrustedToken is sent that is not the one handed out with it.
     */
    Session session(Call call) {
        Session s = sessions.get(call.header("WCToken"));
        if (s == null) return null;
        String trusted = call.header("WCTrustedToken");
        return trusted.isEmpty() || trusted.equals(s.trustedToken) ? s : null;
    }

    Cart cartOf(User user) {
        if (user.cart == null) user.cart = new Cart(String.valueOf(nextOrderId++));
        return user.cart;
    }

    String newOrderItemId() {
        return String.valueOf(nextOrderItemId++);
    }

    String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
