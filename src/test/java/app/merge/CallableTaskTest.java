/*
 * Checks that CallableTask returns a ContactResult for a ContactRequest and a ValueSourceResult
 * for a ValueSource, each carrying the input's value.
 */
package app.merge;

import static org.junit.Assert.assertEquals;

import app.tasks.ValueSource;

import org.junit.Test;

public class CallableTaskTest {
    @Test
    public void returnsTheResultForEachKind() {
        ContactResult contact = (ContactResult) new CallableTask(new ContactRequest("c"), 0).call();
        assertEquals("c", contact.value);
        ValueSourceResult value = (ValueSourceResult) new CallableTask(new ValueSource("v"), 1).call();
        assertEquals("v", value.value);
    }
}
