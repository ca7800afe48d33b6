package app.listener;

/**
 * Marks the screen that owns the search history list (SearchFragment).
 */
public interface SearchHistoryListener {
}
