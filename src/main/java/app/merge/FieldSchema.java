package app.merge;

/**
 * Operations on a list field of a message object, the field being addressed by its offset
 * (see UnsafeAccess.fieldOffset).
 */
public abstract class FieldSchema {
    /**
     * Replaces the list at the offset by a read-only one.
     */
    public abstract void makeImmutable(Object message, long offset);

    /**
     * Appends the source message's list at the offset to the destination message's list there.
     */
    public abstract void mergeList(Object destMessage, Object srcMessage, long offset);
}
