package app.model;

import java.util.HashMap;

/**
 * One product of a product list; promotionState is 0 not fetched, 1 promoted, 2 not.
 */
public class Product {
    public String productId;
    public String name;
    public String description;
    public String partNumber;
    public String imageUrl;
    public String singleSKUCatalogEntryID;
    public boolean isPackage;
    public String displayPrice;
    public String offerPrice;
    public String savingsAmount;
    public String freeGifts;
    public HashMap<String, String> attributes;
    public int promotionState;
}
