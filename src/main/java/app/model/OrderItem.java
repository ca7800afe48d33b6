package app.model;

/**
 * One order of the order history.
 */
public class OrderItem {
    public String orderNumber;
    public String placedDate;
    public String orderStatus;
    public String grandTotal;
}
