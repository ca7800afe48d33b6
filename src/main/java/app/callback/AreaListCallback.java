package app.callback;

import app.model.Batch;

/**
 * Result of AreaHelper.fetchStates: the areas of the country, or a message when none came.
 */
public interface AreaListCallback {

    void onAreasLoaded(Batch areas);

    void onStatusChanged(String status);
}
