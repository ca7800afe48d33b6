package app.model;

/**
 * One wish list of the user; name is its descriptionName.
 */
public class WishListItem {
    public String uniqueId;
    public String name;
    public String description;
    public String storeName;
    public String createdTime;
}
