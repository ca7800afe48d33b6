package app.login;

import com.android.volley.Response;
import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.utils.AppController;

import app.model.CatalogGroup;
import app.util.OrderStatusHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogGroupsResponseListener implements Response.Listener<JSONObject> {
    public final HomeActivity activity;
    public final List catalogGroups;
    public final int level;
    public CatalogGroupsResponseListener(HomeActivity activity, List catalogGroups, int level){
        this.activity = activity;
        this.catalogGroups = catalogGroups;
        this.level = level;
    }


    @Override
    public void onResponse(JSONObject o) {
        JSONObject response = (JSONObject) o;
        String dt = OrderStatusHelper.orderId;
        try {
            JSONArray categoryView = response.getJSONArray("CatalogGroupView");
            for (int z=0; z<categoryView.length(); z++) {
                JSONObject childCategoryObject = (JSONObject)categoryView.optJSONObject(z);
                String identifier = childCategoryObject.optString("identifier");
                String categoryName = childCategoryObject.optString("name");
                String parent = childCategoryObject.optString("parentCatalogGroupID");
                String categoryResourceId = childCategoryObject.optString("resourceId");
                String productsURL = childCategoryObject.optString("productsURL");
                String categoryThumbnail = activity.getJsonString(childCategoryObject, "thumbnail");
                String categoryId = childCategoryObject.optString("uniqueID");
                CatalogGroup category = new CatalogGroup();
                category.name = childCategoryObject.optString("name");
                category.uniqueId = childCategoryObject.optString("uniqueID");
                catalogGroups.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        if(activity.subcategoriesByCategory!= null && activity.categories!=null &&
                activity.categories.size() > level) {
            if(activity.categories.size() > 0) {
                activity.subcategoriesByCategory.put(activity.categories.get(level), catalogGroups);
                ((AppController)activity.getApplication()).subcategoriesByCategory = activity.subcategoriesByCategory;
            }
        }
    }
}
