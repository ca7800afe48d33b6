package app.merge;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only view of a list; it follows later changes of that list.
 */
public class ReadOnlyList extends AbstractList<Object> {
    public final List<?> list;

    public ReadOnlyList(List<?> list) {
        this.list = list;
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
