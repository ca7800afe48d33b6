package app.model;

/**
 * A sub-category of a top category.
 */
public class CatalogGroup {
    public String uniqueId;
    public String name;
    public String description;
}
