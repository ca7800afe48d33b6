/*
 * One landing page section; both constructors give it an empty, non-null items list. viewType
 * picks the adapter's holder, and banner sections store their insert position in sectionId.
 */
package landing;

import java.util.ArrayList;

public class LandingSection {
    public String title;
    public ArrayList<LandingItem> items;
    public int viewType;
    public boolean ready;
    public String identifier;
    public boolean showHeader;
    public int sectionId;

    public LandingSection() {
        items = new ArrayList<LandingItem>();
    }

    public LandingSection(String title, String identifier , int sectionId) {
        this.title = title;
        this.identifier = identifier;
        this.sectionId = sectionId ;
        items = new ArrayList<LandingItem>();
    }
}
