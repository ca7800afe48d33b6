/*
 * Shows a customer's order history in a RecyclerView, one row per OrderItem with its number,
 * placement date, grand total and a colored status. Binding turns the raw date and total strings
 * into display text and shows "-" when either cannot be read. A tap on a row opens that order's
 * details through the shared static clickListener, which must be an OrdersAdapterListener.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellato.wcsandroid.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.checkout.OrderHistoryFragment;
import app.checkout.OrdersAdapterListener;
import app.util.OrderStatusHelper;
import app.model.OrderItem;

/**
 * OrderHistory Adapter
 */
public class OrderHistoryAdapter extends RecyclerView.Adapter
{
  public List<OrderItem> orders;
  public Context context;

  public interface OnOrderClickListener
  {
  }

  /**
   * Static, so one listener is shared by every instance of this adapter; taps do nothing until it
   * is set.
   */
  public static OnOrderClickListener clickListener;


  public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
  {
    public TextView orderNumberView;
    public TextView orderDateView;
    public TextView orderStatusView;
    public TextView orderPriceView;


    public OrderViewHolder(View itemView)
    {
      super(itemView);
      orderNumberView = (TextView) itemView.findViewById(R.id.order_no);
      orderDateView = (TextView) itemView.findViewById(R.id.order_date);
      orderStatusView = (TextView) itemView.findViewById(R.id.order_status);
      orderPriceView = (TextView) itemView.findViewById(R.id.order_total_price);

      itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
      // Taps are ignored while no listener is set.
      if (null != clickListener)
      {
        // to access the clicked order
        int pos = getAdapterPosition();
        // The cast requires an OrdersAdapterListener; the order number is taken from the
        // fragment's own orders list at the tapped adapter position.
        OrdersAdapterListener listener = (OrdersAdapterListener) OrderHistoryAdapter.clickListener;
        OrderHistoryFragment fragment = listener.responseListener.fragment;
        fragment.openOrderDetails(fragment.orders.get(pos).orderNumber);
      }
    }
  }


  public OrderHistoryAdapter(Context context, List<OrderItem> orders)
  {
    this.context = context;
    this.orders = orders;
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Inflates with the parent's context rather than the context field.
    Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.list_item_order_history, parent, false);
    OrderViewHolder viewHolder = new OrderViewHolder(view);
    return viewHolder;
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    OrderViewHolder viewHolder = (OrderViewHolder) holder;
    viewHolder.orderNumberView.setText(this.orders.get(position).orderNumber);
    String strDateToConvert = this.orders.get(position).placedDate;

    // Input is an ISO-style timestamp with milliseconds and a literal Z; neither format sets a
    // time zone, so both use the device default and the day shown is the day written in the
    // string.
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
      Locale.ENGLISH);
    // Output gives the day without padding, the English short month name and a two-digit year.
    SimpleDateFormat outputFormat = new SimpleDateFormat("d-MMM-yy", Locale.ENGLISH);

    String convertedDate = null;

    try
    {
      if (null != strDateToConvert)
      {
        // A null date is skipped, leaving convertedDate null so the row shows "-".
        convertedDate = outputFormat.format(inputFormat.parse(strDateToConvert));
      }

      Log.v("mini", "Converted Date Today:" + convertedDate + "");
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    catch (AssertionError error)
    {
      error.printStackTrace();
    }

    // When the date is null or can't be parsed, the date view shows "-", as the total does.
    if (null != convertedDate)
    {
      viewHolder.orderDateView.setText(convertedDate);
    }
    else
    {
      viewHolder.orderDateView.setText("-");
    }

    try
    {
      // For "12.5", parseDouble gives 12.5, and "%.3f" turns it into "12.500", always three
      // decimals.
      double total = Double.parseDouble(orders.get(position).grandTotal);
      BigDecimal totalDecimal = new BigDecimal(total);
      String priceString = String.format(Locale.ENGLISH, "%.3f", totalDecimal);
      viewHolder.orderPriceView.setText(priceString.toString());
    }
    catch (Exception e)
    {
      // A null total throws NullPointerException and a non-numeric one NumberFormatException;
      // either way the row shows "-".
      viewHolder.orderPriceView.setText("-");
    }

    String status = this.orders.get(position).orderStatus;
    // Both the color and the localized label come from OrderStatusHelper, keyed by the raw status
    // string.
    viewHolder.orderStatusView.setTextColor(OrderStatusHelper.getStatusColor(status));

    String statusText = OrderStatusHelper.getStatusText(status, context);
    viewHolder.orderStatusView.setText(statusText);
  }


  @Override
  public int getItemCount()
  {
    return orders.size();
  }


  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView)
  {
  }

}
