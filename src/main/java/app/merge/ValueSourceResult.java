package app.merge;

/**
 * Result of a CallableTask of any other kind: the value of its app.tasks.ValueSource.
 */
public final class ValueSourceResult {
    public final Object value;

    public ValueSourceResult(Object value) {
        this.value = value;
    }
}
