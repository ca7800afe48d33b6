package app.model;

/**
 * A top category of the drawer; the key of its sub-category list.
 */
public class CategoryKey {
    public String uniqueId;
    public String name;
    public String description;
    public String imageUrl;
}
