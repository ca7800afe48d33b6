package app.login;

import com.ellato.wcsandroid.HomeActivity;
import com.ellato.wcsandroid.utils.AppController;

import java.util.List;

public class CatalogGroupsErrorListener implements g1.q_2.a_2 {

    public final HomeActivity activity;
    public final int index;
    public final List groups;

    public CatalogGroupsErrorListener(HomeActivity homeActivity, int i, List groups) {
        this.activity = homeActivity;
        this.index = i;
        this.groups = groups;
    }

    @Override
    public void f(g1.u error) {
        if(!activity.isFinishing() && activity.loadingDialog!=null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if(activity.categories.size() > index)
            activity.subcategoriesByCategory.put(activity.categories.get(index), groups);
        ((AppController)activity.getApplication()).groupedItems = activity.subcategoriesByCategory;
    }

}
