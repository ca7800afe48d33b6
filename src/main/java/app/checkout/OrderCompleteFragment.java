/*
 * Shows the order-confirmation screen for one order number, with today's date, a button that
 * clears the back stack and a link that opens that order's details. While the fragment is attached
 * it sets the shared DisplayHelper's orderCompleteShown flag. When it creates its view it asks the
 * host activity to reload loyalty points.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ellato.wcsandroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.login.AccountActivity;
import app.ui.DisplayHelper;

@SuppressLint("ValidFragment")
public class OrderCompleteFragment extends BaseFragment
{
    public TextView viewOrderButton;

    public String orderNumber;
    public Button continueButton;
    public TextView dateText;

    /**
     * Marks the shared DisplayHelper as orderCompleteShown; onDetach() clears that flag again.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        final DisplayHelper displayUtil = DisplayHelper.getInstance(getActivity());
        displayUtil.orderCompleteShown = true;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        final DisplayHelper displayUtil = DisplayHelper.getInstance(getActivity());
        displayUtil.orderCompleteShown = false;
    }

    /**
     * The order number is passed in here and read both by onCreateView and by the view-order link.
     */
    @SuppressLint("ValidFragment")
    public OrderCompleteFragment(String orderNumber)
    {
        this.orderNumber = orderNumber;
    }

    @Override
    public boolean handleBackPressed()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so no container supplies layout parameters for the root view.
        View root = inflater.inflate(R.layout.fragment_ordercomplete, null);

        selectNavigationItem(R.string.title_order_complete);

        continueButton = (Button) root.findViewById(R.id.btnContinue);
        dateText = (TextView) root.findViewById(R.id.txtDate);

        TextView orderNumberText = (TextView) root.findViewById(R.id.txtOrder);
        // Shows the number exactly as given to the constructor, with no label added.
        orderNumberText.setText(orderNumber);

        viewOrderButton = (TextView) root.findViewById(R.id.txtViewOrder);

        final DisplayHelper displayUtil = DisplayHelper.getInstance(getActivity());
        displayUtil.getDisplaySize();

        Calendar c = Calendar.getInstance();

        // Formats the current device time in the default time zone and locale: a two-digit day, an
        // abbreviated month name and a four-digit year, joined by hyphens.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());
        dateText.setText(formattedDate);

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearBackStack();
            }
        });

        viewOrderButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openOrderDetails(orderNumber);
            }
        });

        // Loyalty points reload only when isAdded() holds, and the host must then be an AccountActivity.
        if (isAdded())
        {
            ((AccountActivity) getActivity()).loadLoyaltyPoints();
        }

        return root;
    }
}
