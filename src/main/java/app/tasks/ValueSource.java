package app.tasks;

/**
 * Source of a CallableTask of any kind other than 0: holds the value the task wraps in a
 * ValueSourceResult.
 */
public final class ValueSource {
    public final Object value;

    public ValueSource(Object value) {
        this.value = value;
    }
}
