package app.merge;

/**
 * Marks a list that manages its own mutability; ListFieldMerger handles such a list through
 * FreezableList when it is one too.
 */
public interface ManagedList {
}
