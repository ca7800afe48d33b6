package app.merge;

import java.util.List;

/**
 * A list that can be frozen in place, and copied into a new mutable list.
 */
public interface FreezableList {
    boolean isMutable();

    void makeImmutable();

    List<?> mutableCopyWithCapacity(int capacity);
}
