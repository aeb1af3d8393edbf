/*
 * Lists the user's past orders inside HistoryActivity, and opens a detail screen when an order is
 * tapped. When the view's activity is created, the fragment fetches the history through
 * MyOrdersAPIClient and replaces the contents of a list that it shares with its adapter. It then
 * refreshes the adapter and hides the activity's progress indicator. Failures go to the activity's
 * connection-error display. When a detail screen returns with its inactivity timer expired, the
 * host activity is finished as well.
 */
package uk.co.torvotix.my_orders_notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

import retrofit2.Response;

import app.fulfilment.callbacks.OrderListAdapter;

import uk.co.torvotix.my_orders_notify.api.MyOrdersAPIClient;
import uk.co.torvotix.my_orders_notify.models.Order;
import uk.co.torvotix.my_orders_notify.models.Orders;

public class OrderHistoryListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * The adapter holds this same list object. It must be changed in place with clear and addAll,
     * never replaced, or the adapter would stop seeing updates.
     */
    public List<Order> orders;
    /**
     * Reset each time the view is created, and set to true once a history body arrives.
     */
    public boolean historyLoaded;
    public OrderListAdapter adapter;
    public LinearLayout listContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_list_fragment, container, false);
        listContainer = (LinearLayout) v.findViewById(R.id.list_container);
        historyLoaded = false;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created only when absent, so a retained adapter keeps the list it was
        // built with, and that list stays the one the fragment fills.
        if (adapter == null) {
            orders = new ArrayList<Order>();
            adapter = new OrderListAdapter(getActivity(), orders);
        }
        setListAdapter(adapter);
        // Add listener
        getListView().setOnItemClickListener(this);
        // Get orders from server
        loadOrderHistory();
    }

    /**
     * Requires the host to be a HistoryActivity, because of the cast. When the fragment is
     * detached, getActivity returns null and no request is made.
     */
    public void loadOrderHistory()
    {
        final HistoryActivity historyActivity = (HistoryActivity) getActivity();
        if (historyActivity != null) {
            historyActivity.setProgressVisible(true);
            // The progress indicator shown here is hidden only on success. The failure paths rely
            // on showConnectionError.
            new MyOrdersAPIClient(historyActivity).getHistoryAPI().getHistory().enqueue(new Callback<Orders>() {

                @Override
                public void onFailure(Call<Orders> call, Throwable t) {
                    if (t.getLocalizedMessage() != null) {
                        Log.e("MyOrders", t.getLocalizedMessage());
                    }
                    historyActivity.showConnectionError();

                }

                @Override
                public void onResponse(Call<Orders> call, Response<Orders> response) {
                    if (response.isSuccessful()) {
                        Orders historicOrders = response.body();
                        // A successful HTTP response with a null body falls through to the
                        // connection error, just like a non-success status.
                        if (historicOrders != null) {
                            synchronized (OrderHistoryListFragment.this) {
                                historyLoaded = true;
                                orders.clear();
                                orders.addAll(historicOrders.getOrders());
                                adapter.notifyDataSetChanged();
                                // The activity is fetched again here, because the fragment may
                                // have been detached while the request was in flight.
                                HistoryActivity activity = (HistoryActivity) getActivity();
                                if (activity != null) {
                                    activity.setProgressVisible(false);
                                }
                            }
                            return;
                        }
                    }
                    historyActivity.showConnectionError();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        HistoryActivity activity = (HistoryActivity) getActivity();
        Intent orderDetailIntent = new Intent(getActivity(),HistoricOrderDetailActivity.class);
        orderDetailIntent.putExtra("order", orders.get(position));
        orderDetailIntent.putExtra("businessName",activity.businessName);
        // Request code 1000 is the one onActivityResult checks for.
        startActivityForResult(orderDetailIntent, 1000, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result is expected to carry an intent. When its inactivityTimerExpired extra is
        // true, the history activity finishes too, so the expiry closes both screens.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    boolean expired = extras.getBoolean("inactivityTimerExpired", false);
                    if (expired) {
                        HistoryActivity activity = (HistoryActivity) getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }
}
