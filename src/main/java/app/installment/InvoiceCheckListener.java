/*
 * Keeps AccountSummaryFragment.selectedInvoiceIndices in step with the invoice row checkboxes: a
 * tick adds the row's position and a clear removes every matching entry.
 */
package app.installment;

import android.widget.CompoundButton;

import java.util.Iterator;

public class InvoiceCheckListener implements CompoundButton.OnCheckedChangeListener{
    public final AccountSummaryFragment fragment;
    public InvoiceCheckListener(AccountSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the Integer position set in populateAccountData; a checkbox without that tag
        // would fail here.
        int listItemIndex = (Integer)buttonView.getTag();

        if(isChecked){
            fragment.selectedInvoiceIndices.add(listItemIndex);
        }else{
            // An iterator is used so entries can be removed during the loop without
            // ConcurrentModificationException.
            Iterator itr = fragment.selectedInvoiceIndices.iterator();
            while (itr.hasNext()){
                int value = (Integer) itr.next();
                if(value==listItemIndex){
                    itr.remove();
                }
            }
        }

    }
}
