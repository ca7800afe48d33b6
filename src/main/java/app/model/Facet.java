package app.model;

/**
 * A filter of a product list; facet is the value the user chose, sent as "&facet=".
 */
public class Facet {
    public String name;
    public String value;
    public String facet;
}
