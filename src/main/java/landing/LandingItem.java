/*
 * Data for one landing tile: catalog id, image, title, click routing, and the prices, discount,
 * attributes and promotion flags filled in from product details.
 */
package landing;

import java.io.Serializable;
import java.util.HashMap;

public class LandingItem implements Serializable {
    public String catalogId;
    public String title;
    public String imageUrl;
    public int targetType;
    public boolean clickable;
    public float price;
    public float listPrice;
    public boolean discounted;
    public float discountAmount;
    public HashMap<String, String> attributes;
    public boolean hasCashBack;
    public boolean hasGift;

    /**
     * targetType 2 is a banner, 3 a content spot and 1 a search; onClick ignores other values.
     */
    public boolean isBanner() {
        return this.targetType == 2;
    }

    public boolean isContentSpot() {
        return this.targetType == 3;
    }

    public boolean isSearch() {
        return this.targetType == 1;
    }
}
