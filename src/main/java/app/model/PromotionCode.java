package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A promotion code applied to the cart.
 */
public class PromotionCode {
    public String code;
    public List<AssociatedPromotion> promotions = new ArrayList<AssociatedPromotion>();
}
