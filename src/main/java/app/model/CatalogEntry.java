package app.model;

/**
 * One entry of a marketing spot; type is 1 search, 2 category, 3 product, 4 text.
 */
public class CatalogEntry {
    public int type;
    public String id;
    public String text;
    public String typeCode;
    public String imageUrl;
    public String productImageUrl;
    public String imagePath;
    public String price;
    public String listPrice;
    public boolean clickable;
}
