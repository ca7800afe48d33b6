/*
 * Fills a ListView with the products of one order, one row per OrderProduct with a thumbnail,
 * name, short description and quantity. Rows cache their child views in a ViewHolder stored as the
 * row's tag, so only newly inflated rows look the views up. Thumbnails load through the
 * application's AppController from a path appended to the site address.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.util.List;

import app.util.StringUtils;
import app.model.OrderProduct;

public class OrderDetailAdapter extends BaseAdapter
{
  public List<OrderProduct> items;
  public Context context;

  public OrderDetailAdapter(List<OrderProduct> items, Context context)
  {
    this.items = items;
    this.context = context;
  }


  @Override
  public int getCount()
  {
    return items.size();
  }


  @Override
  public Object getItem(int position)
  {
    return items.get(position);
  }


  @Override
  public long getItemId(int position)
  {
    // Gives the index of the first element equal to this one, which is the position unless an
    // earlier element is equal.
    return items.indexOf(items.get(position));
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // The view lookups run only for a newly inflated row; a recycled row brings its ViewHolder
    // back through its tag.
    if (convertView == null)
    {
      convertView = inflater.inflate(R.layout.list_item_order_history_detail, parent, false);
      viewHolder = new ViewHolder();

      viewHolder.productImage = (ImageView) convertView.findViewById(R.id.imageView_product);
      viewHolder.nameView = (TextView) convertView.findViewById(R.id.textView_name);
      viewHolder.shortDescView = (TextView) convertView.findViewById(R.id.text_view_short_disc);
      viewHolder.quantityView = (TextView) convertView.findViewById(R.id.text_view_quantity);
      convertView.setTag(viewHolder);
    }
    else
    {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    AppController app = (AppController) context.getApplicationContext();
    // The thumbnail field is a path appended to the site base address.
    String imageUrl = "https://www.shop.example" + this.items.get(position).thumbnail;
    app.loadImage(context, imageUrl, viewHolder.productImage, null);

    viewHolder.shortDescView.setText(this.items.get(position).shortDescription);
    viewHolder.nameView.setText(this.items.get(position).name);

    // Quantities are shown without their decimal part
    String quantity;
    if (this.items.get(position).quantity == null)
    {
      quantity = "-";
    }
    else
    {
      // Any dot followed by digits is removed, so "2.000" becomes "2"; a value without a dot is
      // shown unchanged.
      quantity = this.items.get(position).quantity.contains(".") ? this.items.get(position).quantity.replaceAll("\\.\\d+", "") : this.items.get(position).quantity;
    }
    // The label is the localized qty string plus a space, handed with the value to StringUtils,
    // which writes the result into the quantity view.
    StringUtils.setLabeledText(
      new StringBuilder()
        .append(context.getResources().getString(R.string.qty)).append(" ")
        , quantity, viewHolder.quantityView);

    return convertView;
  }


  public class ViewHolder
  {
    public TextView nameView;
    public ImageView productImage;
    public TextView shortDescView;
    public TextView quantityView;
  }
}
