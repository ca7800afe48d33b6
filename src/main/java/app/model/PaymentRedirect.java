package app.model;

/**
 * Gson model of installment/installmentPaymentCompose: the payment page to open.
 */
public class PaymentRedirect {
    public String url;
    public String paymentId;
}
