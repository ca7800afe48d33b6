package app.model;

/**
 * One choosable value of a Facet; uniqueId is the value sent as "&facet=".
 */
public class FilterValue {
    public String name;
    public String facetName;
    public String uniqueId;
    public String count;
    public boolean selected;
}
