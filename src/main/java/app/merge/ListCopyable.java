package app.merge;

import java.util.List;

/**
 * A list that hands out a read-only view of itself. Despite its name, mutableCopy returns that
 * read-only view.
 */
public interface ListCopyable {
    List<?> mutableCopy();
}
