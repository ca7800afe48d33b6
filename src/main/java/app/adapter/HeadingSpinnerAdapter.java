package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellato.wcsandroid.R;

import java.util.List;

import app.model.Item;

/**
 * Spinner adapter that shows each Item's key in a spinner_item row. The list is held by reference,
 * so changes to it appear after notifyDataSetChanged.
 */
public class HeadingSpinnerAdapter extends BaseAdapter
{
	public List<Item> items;
	public LayoutInflater inflater;
	
	public HeadingSpinnerAdapter(List<Item> items,Context context)
	{
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	  	@Override
	public Object getItem(int position) {
		return items.get(position);

	}


	@Override
	public long getItemId(int position) {
		// IDs come from the item's toString hash, so items with equal strings share an ID and IDs
		// may be negative.
		return items.get(position).toString().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {



		// Reuse the row layout if it is not null. This is a good practice used in
		// a Listview or GridView to avoid creating a new row layout set
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_item, parent, false);
		}

		// Get the custom row layout elements
		TextView itemName = (TextView) convertView.findViewById(R.id.txtHeading);

		// Map the item attributes to the layout elements
		itemName.setText(items.get(position).key);

		return convertView;
	}

}
