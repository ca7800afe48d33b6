/*
 * Dialog that lets the user pick one value per product filter and turns the picks into a query
 * string for the product list. onCreateView finds the views and takes the shared itemsByKey map,
 * then populateFilters draws a row for each pending filter held by the DisplayHelper singleton and
 * fills the radio group with the values of the highlighted row. Clicking a row clears the rows and
 * draws them again around the clicked index. Apply builds the "&filterFacet=...&facet=..." string
 * from each filter's facet, hands it to the ProductListFragment held in listener and reloads its
 * products; Clear empties the selection map and the parameter instead.
 */
package app.checkout;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.listener.ResultsHost;
import app.model.FilterValue;
import app.ui.DisplayHelper;
import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.ToggleableRadioButton;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterFragment extends DialogFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

    /**
     * onClick casts this to ProductListFragment, so it must be one and must be set before Apply or
     * Clear is pressed.
     */
    public ResultsHost listener;
	public Button applyButton, clearButton;
	public ImageView backButton;
	public LinearLayout addView;
    public RadioGroup radio_group_filter_values;
	/**
	 * Same map object as DisplayHelper's itemsByKey when the view was built, keyed by a value's
	 * uniqueId; populateFilters uses it to check values that were already selected.
	 */
	public HashMap<String, FilterValue> itemsByKey;

	public FilterFragment() {
		new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.fragment_plp_dialog_filter,
				container, false);
        applyButton = (Button) mainView.findViewById(R.id.btn_fragment_filter_apply);
        clearButton = (Button) mainView.findViewById(R.id.btn_fragment_filter_clear);
        addView = (LinearLayout) mainView.findViewById(R.id.addview_filter);

        radio_group_filter_values = (RadioGroup) mainView.findViewById(R.id.radio_group_filter_values);
        // Read before populateFilters(0), which calls containsKey on this map for every value that
        // has a uniqueId.
        itemsByKey= DisplayHelper.getInstance(getActivity()).itemsByKey;



		// The first filter starts highlighted. The radio group and addView are found above because
		// populateFilters clears the one and appends to the other.
		populateFilters(0);


        backButton = (ImageView) mainView.findViewById(R.id.img_filter_back);

        applyButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
		// Window features have to be requested before the dialog window gets its content, and the
		// view returned here is put into the dialog only after this method.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return mainView;
	}

    /**
     * Index of the row last clicked; stays -1 until a row click in onClick sets it.
     */
    public int selectedIndex=-1;
	/**
	 * Rows are appended, not replaced, so a caller must clear addView first. If position is not a
	 * valid index, no row is highlighted and the radio group keeps its earlier buttons.
	 */
	public void populateFilters(int position) {
        for(int i=0;i<DisplayHelper.getInstance(getActivity()).pendingFilters.size();i++) {

            View addViewFilter = LayoutInflater.from(getActivity()).inflate(R.layout.addview_filter, null);

            LinearLayout addFilterMain = (LinearLayout) addViewFilter.findViewById(R.id.linearMain);
            TextView textViewFilter = (TextView) addViewFilter.findViewById(R.id.txtFilter);
            textViewFilter.setText(DisplayHelper.getInstance(getActivity()).pendingFilters.get(i).name);

            // For the highlighted row, its name picks which pending items become radio buttons, by
            // an exact match on facetName.
            if (i == position) {
                textViewFilter.setTextColor(getActivity().getResources().getColor(R.color.red));
                addFilterMain.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_light));

                String text = DisplayHelper.getInstance(getActivity()).pendingFilters.get(i).name;

                // The values of the previously highlighted filter are dropped before this filter's
                // values are added.
                radio_group_filter_values.removeAllViews();

                for (int j = 0; j < DisplayHelper.getInstance(getActivity()).pendingItems.size(); j++) {

                        if (DisplayHelper.getInstance(getActivity()).pendingItems.get(j).facetName.equals(text)) {


                            ToggleableRadioButton radioButton = (ToggleableRadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.addview_radiobutton, null);

                            // The tag holds the index into pendingItems, not the button's place in
                            // the group.
                            radioButton.setTag(j);
                            radioButton.setPadding(40, 5, 10, 5);
                            radioButton.setText(DisplayHelper.getInstance(getActivity()).pendingItems.get(j).name);
                            // Each button gets its own listener, built with this fragment and the
                            // highlighted filter's position.
                            radioButton.setOnClickListener(new FilterValueClickListener(this, position));

                            radio_group_filter_values.addView(radioButton);

                            String value = DisplayHelper.getInstance(getActivity()).pendingItems.get(j).uniqueId;

                            // A value is pre-checked only when it has a uniqueId and itemsByKey
                            // marks it selected. The filter's facet is then set to that id, so
                            // Apply includes it even without a new tap.
                            if (value != null && itemsByKey.containsKey(value) && itemsByKey.get(value).selected) {
                                radioButton.setChecked(true);
                                DisplayHelper.getInstance(getActivity()).pendingFilters.get(position).facet = itemsByKey.get(value).uniqueId;

                            }
                        }
                    }

            } else {
                addFilterMain.setBackgroundColor(Color.parseColor("#2D2D2D"));
                textViewFilter.setTextColor(getActivity().getResources().getColor(R.color.white));

            }
            addView.addView(addViewFilter);
            // onClick reads this row index back and draws the rows again with this row
            // highlighted.
            addFilterMain.setTag(i);
            addFilterMain.setOnClickListener(this);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.img_filter_back:
                dismiss();

				break;

            case R.id.btn_fragment_filter_apply:

                // Each filter appends "&filterFacet=name&facet=value" to "&", and substring(1)
                // drops one "&". Two filters give "&filterFacet=A&facet=x&filterFacet=B&facet=y".
                // No filters give "". A filter with no chosen value (a null facet) is left out.
                String filterParam ="&";

                for (int k = 0; k < DisplayHelper.getInstance(getActivity()).pendingFilters.size(); k++) {
                    Log.d("STORE_APP", "item =  " + DisplayHelper.getInstance(getActivity()).pendingFilters.get(k).facet);
                    Log.d("STORE_APP", "name =  " + DisplayHelper.getInstance(getActivity()).pendingFilters.get(k).name);
                    Log.d("STORE_APP", "value =  " + DisplayHelper.getInstance(getActivity()).pendingFilters.get(k).value);
                    if (DisplayHelper.getInstance(getActivity()).pendingFilters.get(k).facet == null)
                        continue;
                    filterParam=filterParam+"&filterFacet="+(DisplayHelper.getInstance(getActivity()).pendingFilters.get(k).name)
                            +"&facet="+(DisplayHelper.getInstance(getActivity()).pendingFilters.get(k).facet);
                }

                filterParam =filterParam.substring(1);
                // Removes all whitespace, including inside names and values, so a facet named
                // "Brand Name" is sent as "BrandName".
                filterParam = filterParam.replaceAll("\\s+", "");

                ProductListFragment plp = (ProductListFragment) listener;
                if( filterParam != null) {
                    plp.filterParam = filterParam;
                }

                plp.addView.removeAllViews();
                // loadProducts runs with the filterParam that was just set.
                plp.loadProducts();
                dismiss();

                break;
            case R.id.btn_fragment_filter_clear:
                // A new empty map drops every saved selection, so a filter dialog created later
                // starts with no value checked.
                DisplayHelper.getInstance(getActivity()).itemsByKey=new HashMap<>();
                ((ProductListFragment)listener).filterParam="";
                ((ProductListFragment)listener).addView.removeAllViews();
                ((ProductListFragment)listener).loadProducts();
                dismiss();

                break;
            case R.id.linearMain:
                // populateFilters only appends, so without this each row click would add a second
                // set of rows.
                addView.removeAllViews();
                // Only the rows carry an Integer tag, and it is the index set in populateFilters.
                selectedIndex=(Integer) v.getTag();
                Log.v("On Click position ", "= " + selectedIndex);
                populateFilters(selectedIndex);
                break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
