/*
 * Lists saved search terms as plain rows, each with a close icon. The close icon deletes the term
 * from the search fragment's list and from the comma-separated terms kept in the search
 * preference. Deletion happens only when historyListener is set, and it must be a SearchFragment.
 * The click handler edits the fragment's searchTerms list by position and then refreshes through
 * the fragment's historyAdapter, so both must be the list and adapter shown here.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ellato.wcsandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.checkout.SearchFragment;

import app.ui.PrefsHelper;

import app.listener.SearchHistoryListener;

import app.model.SearchTerm;

public class SearchHistoryAdapter extends BaseAdapter {

    public List<SearchTerm> searchTerms;
    public LayoutInflater inflater;
    public SearchHistoryListener historyListener;

    public SearchHistoryAdapter(List<SearchTerm> list, Context context){
        this.searchTerms = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return searchTerms.size();
    }

    @Override
    public Object getItem(int position) {
        return searchTerms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the hash of the term's toString, so terms with equal text get equal ids.
        return searchTerms.get(position).toString().hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // close listener bound to its own position.
        convertView = inflater.inflate(R.layout.list_item_search, parent, false);
        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        ImageView imgClose = (ImageView) convertView.findViewById(R.id.imgCross);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(historyListener != null){
                    //remove from main list
                    String item = searchTerms.get(position).name;
                    // The cast throws ClassCastException if historyListener is any other kind of
                    // listener.
                    SearchFragment fragment = (SearchFragment) historyListener;
                    fragment.searchTerms.remove(position);

                    //remove from saved
                    FragmentActivity activity = fragment.getActivity();
                    String data = PrefsHelper.readPref(activity, "search");
                    if(data != null && !data.trim().isEmpty()){
                        // Without a comma, the preference holds a single term, which is cleared
                        // only when it matches exactly after trimming.
                        if(!data.contains(",")){ //contains only one word
                            if(data.trim().equals(item.trim())){
                                PrefsHelper.writePref(activity, "search", "");
                            }
                        } else {
                            // Rebuilds the preference from every term that does not match. For
                            // example, data "shoes, bags,hats" and item "bags" give "shoes,hats".
                            // Every matching copy is removed, and kept terms are stored as they
                            // were, untrimmed.
                            String[] terms = data.split(",");
                            if(terms != null && terms.length > 0){
                                List<String> list = new ArrayList<String>(Arrays.asList(terms));
                                String newString = "";
                                for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
                                    String term = iterator.next();
                                    if(term.trim().equals(item.trim())){
                                        iterator.remove();
                                    } else {
                                        if(newString.isEmpty() || newString.equals("")){
                                            // The first kept term starts the string, so no leading
                                            // comma is written.
                                            newString = term;
                                        } else {
                                            newString += ("," +term);
                                        }
                                    }
                                }
                                PrefsHelper.writePref(activity, "search", newString);
                            }
                        }
                    }

                    fragment.historyAdapter.notifyDataSetChanged();
                }
            }
        });

        txtName.setText(searchTerms.get(position).name);

        return convertView;
    }
}
