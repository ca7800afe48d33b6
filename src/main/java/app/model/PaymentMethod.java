package app.model;

/**
 * A usable payment method; payMethodId is its paymentMethodName.
 */
public class PaymentMethod {
    public String description;
    public String payMethodId;
}
