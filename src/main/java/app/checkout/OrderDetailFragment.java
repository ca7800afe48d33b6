/*
 * Shows one order's detail. The order id, placed date, last-update date and status arrive as
 * fragment arguments and fill a list header at once, while onCreateView fetches the order by id
 * through OrderRequest. OrderDetailsListener can replace the status and dates through the setters,
 * call refreshOrderStatus, and ask for product details through loadProductsByIds, which puts all
 * ids into one productview/byIds query. Prices, totals and the shipping address sit in a list
 * footer that listeners reach through the getters. onStop cancels pending requests tagged with
 * this fragment.
 */
package app.checkout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ellato.wcsandroid.R;
import com.ellato.wcsandroid.utils.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.OrderDetailAdapter;
import app.model.OrderHolder;
import app.util.LoadingDialog;
import app.util.OrderStatusHelper;

import org.json.JSONObject;

public class OrderDetailFragment extends BaseFragment implements DialogInterface.OnCancelListener {
    public TextView orderNumberView,orderDateView,statusView,shippingChargeView,salesTaxView,productPriceView,billingInfoView,paidByView;
    public TextView fullNameView,mobileView,addressLineView,buildingView,cityView,stateView,countryView,zipcodeView,blockView,grandTotalView,adjustmentView;
    public TextView lastUpdateView,emailView;
    public LinearLayout notAvailableLayout;
    public LinearLayout cityContainer;
    public String orderStatus;
    public String orderId,placedDate,lastUpdateDate;
    public ListView itemsList;
    public List<OrderHolder> productItems;
    public OrderDetailAdapter productAdapter;
    public LoadingDialog loadingDialog;

    /**
     * Fragments need a public no-argument constructor so Android can re-create them; all input
     * comes through the arguments bundle instead.
     */
    public OrderDetailFragment() {
    }
    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys fall back to "000" for the id and status and "nodate" for the dates;
            // without any arguments bundle all four stay null.
            orderId = arguments.getString("ORDER_ID", "000");
            // kept raw; updateStatusViews formats them for display
            placedDate = arguments.getString("PLACED_DATE", "nodate");
            lastUpdateDate = arguments.getString("LASTUPDATE_DATE", "nodate");
            orderStatus = arguments.getString("ORDER_STATUS", "000");
        }
    }

    /**
     * Converts a timestamp in the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form to d-MMM-yy: day, three-letter
     * English month, two-digit year. Returns an empty string for null, for "nodate" in any letter
     * case, and when parsing fails. The quoted Z is matched as a literal character, so both
     * formats use the device's default time zone.
     */
    public String formatDate(String dateStr) {
        if(dateStr == null) return "";
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        SimpleDateFormat toFmt = new SimpleDateFormat("d-MMM-yy", Locale.ENGLISH);
        String formatted = "";
        try {
            if (!dateStr.equalsIgnoreCase("nodate")) {
                formatted = toFmt.format(fmt.parse(dateStr));
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        catch (AssertionError e) {
            e.printStackTrace();
        }
        return formatted;
    }

    @Override public void onStop() {
        super.onStop();
        // cancelAll(this) drops only requests whose tag is this fragment instance; the loading
        // dialog is not dismissed here.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_history_detail, container, false);
        itemsList = (ListView)v.findViewById(R.id.rv_fragment_order_history_detail);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        ViewGroup header = (ViewGroup)layoutInflater.inflate(R.layout.fragment_order_history_detail_header, itemsList,
                false);

        ViewGroup footer = (ViewGroup)layoutInflater.inflate(R.layout.fragment_order_history_detail_footer, itemsList,
                false);

        // Passing false for isSelectable keeps the header and footer from acting as selectable
        // list rows.
        itemsList.addHeaderView(header, null, false);
        itemsList.addFooterView(footer, null, false);

        shippingChargeView = (TextView)footer.findViewById(R.id.text_totalShippingCharge);
        salesTaxView = (TextView)footer.findViewById(R.id.text_totalSalesTax);
        productPriceView = (TextView)footer.findViewById(R.id.text_totalProductPrice);
        grandTotalView = (TextView)footer.findViewById(R.id.text_grandTotal);
        adjustmentView = (TextView)footer.findViewById(R.id.text_totalAdjustment);
        paidByView = (TextView)footer.findViewById(R.id.text_paid_by);
        billingInfoView = (TextView)footer.findViewById(R.id.text_billing_info);

        orderNumberView = (TextView) header.findViewById(R.id.text_view_order_no);
        orderDateView = (TextView) header.findViewById(R.id.text_view_order_date);
        lastUpdateView = (TextView) header.findViewById(R.id.text_view_last_update_date);
        statusView = (TextView) header.findViewById(R.id.text_view_order_status);
        orderNumberView.setText(orderId);
        notAvailableLayout = (LinearLayout) header.findViewById(R.id.layout_product_notavailable);
        // The not-available notice starts hidden each time the view is built.
        notAvailableLayout.setVisibility(View.GONE);
        fullNameView = (TextView)footer.findViewById(R.id.txtFullnameShipping);
        mobileView = (TextView)footer.findViewById(R.id.txtMobileShipping);
        addressLineView = (TextView)footer.findViewById(R.id.txtAddressLineShipping);
        buildingView = (TextView)footer.findViewById(R.id.txtAddressLineBuilding);
        cityContainer = (LinearLayout)footer.findViewById(R.id.city_container);
        cityView = (TextView)footer.findViewById(R.id.txtCityShipping);
        stateView = (TextView)footer.findViewById(R.id.txtStateShipping);
        countryView = (TextView)footer.findViewById(R.id.txtCountryShipping);
        zipcodeView = (TextView)footer.findViewById(R.id.txtZipcodeShipping);
        blockView = (TextView)footer.findViewById(R.id.txtBlockShipping);
        emailView = (TextView)footer.findViewById(R.id.txtEmailShipping);

        final String orderId = this.orderId;
        final FragmentActivity context = getActivity();

        getResources().getString(R.string.pleasewait);
        this.loadingDialog = LoadingDialog.show(context, true, this);
        // A fresh list on every view creation, so items from an earlier view are dropped before
        // the order loads.
        this.productItems = new ArrayList<>();


        Request<JSONObject> req = new OrderRequest(this, Request.Method.GET,
                "https://shop.example/wcs/resources/store/10001/order/" + orderId,
                null,
                new OrderDetailsListener(this),
                new DetailsErrorListener(this));

        req.setShouldCache(false);
        int socketTimeout = 50000;
        // 50000 ms first timeout, one retry, backoff multiplier 1. After a failure Volley adds
        // timeout times multiplier, so the retry waits 100000 ms before the request fails for
        // good.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        req.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "AL_YOUSIFI");

        // Fills status and dates from the arguments right away; it needs the views bound above.
        updateStatusViews();

        selectNavigationItem(R.string.title_order_detail);
        return v;
    }

    /**
     * Cancelling the loading dialog runs nothing here, so the order request stays queued.
     */
    @Override public void onCancel(DialogInterface dialogInterface) {
    }

    /**
     * Requests product views for all ids in one GET. Each id becomes "id=<value>&" and the last
     * character is cut, so ids ["7","9"] give "id=7&id=9". ids must hold at least one entry, since
     * an empty list leaves "" and substring(0, -1) throws. quantities is handed to
     * OrderDetailsResponseListener together with the fragment.
     */
    public static void loadProductsByIds(OrderDetailFragment fragment,
                                         List<String> ids,
                                         List<String> quantities) {
        String queryString = "";
        for (int i=0; i< ids.size(); i++){
            queryString += "id="+ids.get(i)+"&";
        }
        queryString = queryString.substring(0, queryString.length()-1);
        Request<JSONObject> req = new OrderDetailRequest(
                fragment,
                Request.Method.GET,
                "https://shop.example/wcs/resources/store/10001/productview/byIds?" + queryString,
                null,
                new OrderDetailsResponseListener(fragment, quantities),
                new OrderProductsErrorListener(fragment)
        );

        req.setShouldCache(false);
        // Same policy as the order request: 50000 ms, then one retry at 100000 ms.
        int socketTimeout = 50000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        req.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, "AL_YOUSIFI");
    }



    /**
     * Must run after onCreateView, since it writes to statusView, orderDateView and
     * lastUpdateView. Text and color both come from OrderStatusHelper for the same status, and the
     * last-update date gets a leading space.
     */
    public final void updateStatusViews() {
        String displayStatus = OrderStatusHelper.getStatusText(this.orderStatus, getActivity());
        statusView.setTextColor(OrderStatusHelper.getStatusColor(this.orderStatus));
        statusView.setText(displayStatus);
        orderDateView.setText(formatDate(placedDate));
        lastUpdateView.setText(" " + formatDate(lastUpdateDate));
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    // Accessors used by OrderDetailsListener.
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public void setPlacedDate(String placedDate) { this.placedDate = placedDate; }
    public void setLastUpdateDate(String lastUpdateDate) { this.lastUpdateDate = lastUpdateDate; }
    /**
     * Re-renders status and dates after the setters have changed them; the setters alone touch no
     * view.
     */
    public void refreshOrderStatus() { updateStatusViews(); }
    /**
     * Instance form of the static loader, passing this fragment.
     */
    public void loadProductsByIds(List<String> ids, List<String> quantities) { loadProductsByIds(this, ids, quantities); }
    /**
     * Returns the fragment's own list, so changes made by callers land in the field directly.
     */
    public List<OrderHolder> getProductItems() { return productItems; }
    public LoadingDialog getLoadingDialog() { return loadingDialog; }
    public TextView getShippingChargeView() { return shippingChargeView; }
    public TextView getSalesTaxView() { return salesTaxView; }
    public TextView getProductPriceView() { return productPriceView; }
    public TextView getGrandTotalView() { return grandTotalView; }
    public TextView getAdjustmentView() { return adjustmentView; }
    public TextView getBillingInfoView() { return billingInfoView; }
    public TextView getPaidByView() { return paidByView; }
    public TextView getFullNameView() { return fullNameView; }
    public TextView getMobileView() { return mobileView; }
    public TextView getAddressLineView() { return addressLineView; }
    public TextView getBuildingView() { return buildingView; }
    public TextView getBlockView() { return blockView; }
    public TextView getCityView() { return cityView; }
    public TextView getStateView() { return stateView; }
    public TextView getCountryView() { return countryView; }
    public TextView getZipcodeView() { return zipcodeView; }
    public TextView getEmailView() { return emailView; }
}
