package app.merge;

/**
 * Result of a kind-0 CallableTask: the value of its ContactRequest.
 */
public final class ContactResult {
    public final Object value;

    public ContactResult(Object value) {
        this.value = value;
    }
}
