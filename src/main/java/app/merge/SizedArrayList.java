package app.merge;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayList created with a starting capacity, whose read-only form is a ReadOnlyList view.
 */
public class SizedArrayList extends ArrayList<Object> implements ReadOnlyViewable {
    public SizedArrayList(int capacity) {
        super(capacity);
    }

    @Override
    public List<?> readOnlyView() {
        return new ReadOnlyList(this);
    }
}
