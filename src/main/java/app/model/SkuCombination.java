package app.model;

/**
 * One SKU's attribute values joined with "_", and that SKU's id.
 */
public class SkuCombination {
    public String key;
    public String uniqueId; // the SKU with these values
}
