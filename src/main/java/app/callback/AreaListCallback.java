package app.callback;

import app.model.AreaList;

/**
 * Result of AreaHelper.fetchStates: the areas of the country, or a message when none came.
 */
public interface AreaListCallback {

    void onAreasLoaded(AreaList areas);

    void onStatusChanged(String status);
}
