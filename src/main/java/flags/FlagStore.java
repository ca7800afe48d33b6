package flags;

/** Holds one flag value; null until one is set. */
public final class FlagStore {
    public static final FlagStore instance = new FlagStore();

    private Object value;

    public FlagStore get() {
        return this;
    }

    public Object value() {
        return value;
    }
}
