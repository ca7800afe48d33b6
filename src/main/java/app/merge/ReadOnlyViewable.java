package app.merge;

import java.util.List;

/**
 * A list that hands out a read-only view of itself.
 */
public interface ReadOnlyViewable {
    List<?> readOnlyView();
}
