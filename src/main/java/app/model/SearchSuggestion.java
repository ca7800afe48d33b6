/*
 * Each constructor fixes the kind of row: the one-argument form makes a header with only text set
 * and type left at 0, the four-argument form takes its type from the caller, and the five-argument
 * form always sets type 13.
 */
package app.model;

/**
 * One row of the search suggestions: a header, or type 12 keyword, 13 product, 14 category.
 */
public class SearchSuggestion {
    public String text;
    public String query;
    public String value;
    public String sku;
    public String imagePath;
    public int type;
    /**
     * Private and set only by the header constructor, so it cannot change after construction.
     */
    private boolean header;

    public SearchSuggestion(String header) {
        this.text = header;
        this.header = true;
    }

    public SearchSuggestion(String text, String query, String value, int type) {
        this.text = text;
        this.query = query;
        this.value = value;
        this.type = type;
    }

    public SearchSuggestion(String text, String query, String thumbnail, String partNumber, String uniqueId) {
        this.text = text;
        this.query = query;
        this.imagePath = thumbnail;
        this.sku = partNumber;
        this.value = uniqueId;
        this.type = 13;
    }

    public boolean isHeader() {
        return header;
    }
}
