/*
 * Identifies one marketing-spot result by its display sequence, result format and result id, all
 * kept as strings set at construction.
 */
package app.model;

public class MarketingSpot {
    public String displaySequence;
    public String resultFormat;
    public String resultId;

    public MarketingSpot(String displaySequence, String resultFormat, String resultId) {
        this.displaySequence = displaySequence;
        this.resultFormat = resultFormat;
        this.resultId = resultId;
    }
}
