package app.merge;

/**
 * Source of a kind-0 CallableTask: holds the value the task wraps in a ContactResult.
 */
public final class ContactRequest {
    public final Object value;

    public ContactRequest(Object value) {
        this.value = value;
    }
}
