/*
 * Plain holder for one cart line; every value except freeGift is kept as a String, so quantities
 * and prices must be parsed before any arithmetic.
 */
package app.model;

public class CartItem {
    public String productId;
    public String uniqueId;
    public String parentProductId;
    public String orderItemId;
    public String title;
    public String shortDescription;
    public String thumbnail;
    public String quantity;
    public String unitPrice;
    public String orderItemPrice;
    public boolean freeGift;
    public String cacheKey;
    public String groupName;
    public String totalPrice;
}
