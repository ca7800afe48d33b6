/*
 * When the subcategory request for one category fails, this closes the loading dialog and still
 * records the caller's groups list for the category at the given index. It then publishes the
 * activity's map to the application object.
 */
package app.login;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.utils.AppController;

import java.util.List;

public class CatalogGroupsErrorListener implements Response.ErrorListener {

    public final HomeActivity activity;
    public final int index;
    public final List groups;

    public CatalogGroupsErrorListener(HomeActivity homeActivity, int index, List groups) {
        this.activity = homeActivity;
        this.index = index;
        this.groups = groups;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is dismissed only while the activity is alive and the dialog is showing.
        if(!activity.isFinishing() && activity.loadingDialog!=null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        // An index past the end of the categories list skips the map entry, but the map is still
        // published to the application.
        if(activity.categories.size() > index)
            activity.subcategoriesByCategory.put(activity.categories.get(index), groups);
        ((AppController)activity.getApplication()).subcategoriesByCategory = activity.subcategoriesByCategory;
    }

}
