/*
 * Parses a catalog group response into CatalogGroup objects and appends them to the list the
 * caller passed in. It then stores that list as the subcategories of the category at the given
 * index, both in the activity's map and in the application object.
 */
package app.login;

import com.android.volley.Response;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.utils.AppController;

import app.model.CatalogGroup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogGroupsResponseListener implements Response.Listener<JSONObject> {
    public final HomeActivity activity;
    public final List catalogGroups;
    public final int index;
    public CatalogGroupsResponseListener(HomeActivity activity, List catalogGroups, int index){
        this.activity = activity;
        this.catalogGroups = catalogGroups;
        this.index = index;
    }


    @Override
    public void onResponse(JSONObject response) {
        try {
            // Any exception ends parsing early and is only printed. Entries already added stay in
            // the list, and the list is still stored below.
            JSONArray categoryView = response.getJSONArray("CatalogGroupView");
            for (int i=0; i<categoryView.length(); i++) {
                JSONObject childCategoryObject = categoryView.optJSONObject(i);
                CatalogGroup category = new CatalogGroup();
                // optString does not throw when a key is absent, so a partial entry is still
                // added.
                category.name = childCategoryObject.optString("name");
                category.uniqueId = childCategoryObject.optString("uniqueID");
                catalogGroups.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Storing needs both collections present and the index in range. For example, with three
        // categories, index 2 is stored and index 3 is not.
        if(activity.subcategoriesByCategory!= null && activity.categories!=null &&
                activity.categories.size() > index) {
            if(activity.categories.size() > 0) {
                activity.subcategoriesByCategory.put(activity.categories.get(index), catalogGroups);
                ((AppController)activity.getApplication()).subcategoriesByCategory = activity.subcategoriesByCategory;
            }
        }
    }
}
