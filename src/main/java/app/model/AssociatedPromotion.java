/*
 * A promotion linked to a PromotionCode, with its description and id set at construction.
 */
package app.model;

public class AssociatedPromotion {
    public String description;
    public String promotionId;

    public AssociatedPromotion(String description, String promotionId) {
        this.description = description;
        this.promotionId = promotionId;
    }
}
