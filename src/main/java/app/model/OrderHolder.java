package app.model;

import java.util.List;

/**
 * An order's shipping lines and payment instructions.
 */
public class OrderHolder {
    public List<OrderLineItem> orderItems;
    public List<PaymentInstruction> paymentInstructions;

    public List<OrderLineItem> a() {
        return orderItems;
    }

    public List<PaymentInstruction> b() {
        return paymentInstructions;
    }

    public void c(List<OrderLineItem> orderItems) {
        this.orderItems = orderItems;
    }

    public void d(List<PaymentInstruction> paymentInstructions) {
        this.paymentInstructions = paymentInstructions;
    }
}
