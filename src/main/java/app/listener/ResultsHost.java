package app.listener;

/**
 * Marks the product list that the filter screen reloads (ProductListFragment).
 */
public interface ResultsHost {
}
