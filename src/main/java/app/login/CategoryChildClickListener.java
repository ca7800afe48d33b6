/*
 * Opens the product list for a subcategory tapped in the side drawer. It looks up the subcategory
 * under the tapped category in the activity's map, closes the drawer and records the parent
 * category name. It then shows a product list fragment titled with the subcategory name.
 */
package app.login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import com.ellato.wcsandroid.HomeActivity;

import java.util.ArrayList;

import app.checkout.ProductListFragment;

public class CategoryChildClickListener implements ExpandableListView.OnChildClickListener {

    public final HomeActivity activity;

    public CategoryChildClickListener(HomeActivity activity) {this.activity = activity;}

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // The pending names list is replaced on each tap, so it holds only this tap's category
        // name.
        activity.pendingCategoryNames = new ArrayList<>();
        String name = activity.categories.get(groupPosition).name;
        // Assumes the map already holds a list for this category, filled by
        // CatalogGroupsResponseListener or CatalogGroupsErrorListener.
        String headerTitle = activity.subcategoriesByCategory.get(activity.categories.get(groupPosition)).get(childPosition).name;
        String categoryId = activity.subcategoriesByCategory.get(activity.categories.get(groupPosition)).get(childPosition).uniqueId;
        activity.drawerLayout.closeDrawer(Gravity.LEFT);
        activity.pendingCategoryNames.add(name);
        Bundle args = new Bundle();
        args.putString("headertitle", headerTitle);
        ProductListFragment productListFragment = new ProductListFragment(categoryId, null);
        productListFragment.setArguments(args);

        activity.replaceFragment(productListFragment,true);
        // Returning true marks the click as handled.
        return true;
    }
}
