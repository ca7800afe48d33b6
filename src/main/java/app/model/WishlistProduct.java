package app.model;

/**
 * One product of a wish list.
 */
public class WishlistProduct {
    public String uniqueId;
    public String parentProductId;
    public String giftListItemId;
    public String name;
    public String shortDescription;
    public String thumbnail;
    public String price;
    public String quantity;
}
