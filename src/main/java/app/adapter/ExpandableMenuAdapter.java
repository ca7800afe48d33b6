/*
 * Feeds an expandable list with a two-level menu: each group is a CategoryKey shown as a header
 * row with its name and an optional image, and its children are the CatalogGroup entries the map
 * holds under that key, each shown as one text row. Every child lookup first takes the key at the
 * group position and then indexes the list stored under that key. getChild and getChildView need
 * an entry for the key, while getChildrenCount reports zero when it is missing.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.HashMap;
import java.util.List;

import app.model.CatalogGroup;
import app.model.CategoryKey;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter implements View.OnClickListener{

    /**
     * Order of this list sets the order of the header rows; each element is also the key into
     * childrenByGroup.
     */
    public List<CategoryKey> groups;
    public Context context;
    public HashMap<CategoryKey, List<CatalogGroup>> childrenByGroup;

    public ExpandableMenuAdapter(List<CategoryKey> groups,
                                 Context context, HashMap<CategoryKey, List<CatalogGroup>> children) {
        super();
        this.groups = groups;
        this.context = context;
        this.childrenByGroup = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two-step lookup: the key at groupPosition selects the child list, then childPosition
        // indexes it.
        return childrenByGroup.get(groups.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        CatalogGroup child = (CatalogGroup) getChild(groupPosition, childPosition);

        // A recycled row is reused as is; a new one is inflated only when the list has none to
        // give.
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_item_child, null);
        }

        TextView category = convertView.findViewById(R.id.rowText);
        category.setText(child.name);
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any failure in the lookup yields zero children, e.g. a key with no map entry gives a
        // null list, size() throws, the exception is caught and the group expands to nothing.
        int count = 0;
        try {
            count = childrenByGroup.get(groups.get(groupPosition)).size();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        CategoryKey group = groups.get(groupPosition);

        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_item_header, null);
        }

        TextView groupTitle = convertView.findViewById(R.id.rowText);
        ImageView img = convertView.findViewById(R.id.img);
        groupTitle.setText(group.name);

        // The image is shown only for a non-empty path, which is appended to the fixed store base
        // address; otherwise the view is hidden so a recycled header does not show another group's
        // image.
        if(group.imageUrl != null && !group.imageUrl.isEmpty()) {
            // The cast requires the application object to be an AppController, which does the
            // actual loading.
            AppController app = (AppController) context.getApplicationContext();
            String imageUrl = "https://www.shop.example/wcsstore/STORE/" + group.imageUrl;
            img.setVisibility(View.VISIBLE);
            app.loadImage(context, imageUrl, img,null);
        }
        else {
            img.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Empty: taps on rows are not handled in this class.
     */
    @Override
    public void onClick(View v) {
    }
}
