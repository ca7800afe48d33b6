/*
 * Plain bean whose lists are stored and returned as given, neither copied nor defaulted, so both
 * stay null until they are set.
 */
package app.model;

import java.util.List;

/**
 * An order's shipping lines and payment instructions.
 */
public class OrderHolder {
    /**
     * Each line carries one shipping address; see OrderLineItem.
     */
    public List<OrderLineItem> orderItems;
    public List<PaymentInstruction> paymentInstructions;

    public List<OrderLineItem> getOrderItems() {
        return orderItems;
    }

    public List<PaymentInstruction> getPaymentInstructions() {
        return paymentInstructions;
    }

    public void setOrderItems(List<OrderLineItem> orderItems) {
        this.orderItems = orderItems;
    }

    public void setPaymentInstructions(List<PaymentInstruction> paymentInstructions) {
        this.paymentInstructions = paymentInstructions;
    }
}
