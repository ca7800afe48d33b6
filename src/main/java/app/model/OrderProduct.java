package app.model;

/**
 * One product line of an order's details.
 */
public class OrderProduct {
    public String name;
    public String shortDescription;
    public String thumbnail;
    public String quantity;
}
