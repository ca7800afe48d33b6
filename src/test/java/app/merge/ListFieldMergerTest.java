/*
 * Tests ListFieldMerger on a plain object whose list field is reached by its raw field offset,
 * covering both making the field's list unmodifiable and merging one object's list into another's.
 */
package app.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListFieldMergerTest {
    static class Message {
        List<Object> items;

        Message(Object... items) {
            this.items = new ArrayList<>(Arrays.asList(items));
        }
    }

    private final ListFieldMerger merger = new ListFieldMerger();
    private final long offset;

    public ListFieldMergerTest() throws NoSuchFieldException {
        // The offset is looked up once per test instance and handed to every merger call to locate
        // the items field.
        offset = UnsafeAccess.fieldOffset(Message.class.getDeclaredField("items"));
    }

    @Test
    public void makesTheListFieldUnmodifiable() {
        Message message = new Message("a");
        merger.makeImmutable(message, offset);
        try {
            message.items.add("b");
            fail("the list can still be changed");
        } catch (UnsupportedOperationException expected) {
        }
        assertEquals(Arrays.asList("a"), message.items);
    }

    @Test
    public void mergesASourceListIntoAnEmptyAndANonEmptyDestination() {
        Message source = new Message("x", "y");
        Message empty = new Message();
        merger.mergeList(empty, source, offset);
        assertEquals(Arrays.asList("x", "y"), empty.items);

        Message filled = new Message("a");
        merger.makeImmutable(filled, offset);
        // Merging into a field already made unmodifiable still works, and appends the source items
        // after the existing ones.
        merger.mergeList(filled, source, offset);
        assertEquals(Arrays.asList("a", "x", "y"), filled.items);
        // The add succeeds and the source stays unchanged, so the merged field holds a new
        // modifiable list that is neither the unmodifiable one nor the source's list.
        filled.items.add("z");
        assertEquals(Arrays.asList("x", "y"), source.items);
    }
}
