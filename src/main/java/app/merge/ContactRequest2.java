package app.merge;

/**
 * Source of a kind-0 CallableTask: holds the value the task wraps in a ContactResult.
 */
public final class ContactRequest2 {
    public final Object value;

    public ContactRequest2(Object value) {
        this.value = value;
    }
}
