package app.model;

/**
 * One SKU's attribute values joined with "_".
 */
public class SkuCombination {
    public String key;
}
