package uk.co.torvotix.my_orders_notify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.fulfilment.callbacks.OrderListAdapter;

import uk.co.torvotix.my_orders_notify.models.Order;

/**
 * List of current orders. The lock guards the orders field, which is the same list object handed
 * to the adapter when the adapter is first built.
 */
public class OrderListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    public List<Order> orders;
    public OrderListAdapter adapter;
    public LinearLayout listContainer;
    public boolean dataLoaded;
    public ReadWriteLock lock = new ReentrantReadWriteLock();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter == null) {
            orders = new ArrayList<>();
            adapter = new OrderListAdapter(getActivity(), orders);
        }
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This is reset every time the view is inflated; only updateOrders sets it back to true.
        dataLoaded = false;
        View root = inflater.inflate(R.layout.order_list_fragment, container, false);
        listContainer = (LinearLayout) root.findViewById(R.id.list_container);
        return root;
    }

    /**
     * Replaces the whole list with newOrders, sorted by Order's natural order. The alert sounds if
     * playAlert is true or if an "acceptance_pending" order in newOrders is not already
     * listed. When printing and auto print are both on, it then prints the order whose id is
     * orderIdToPrint, if that order is present.
     */
    public void updateOrders(List<Order> newOrders, final Boolean playAlert, int orderIdToPrint, int pickupOffset) {

        dataLoaded = true;

        // Acquire the lock so that no other thread can modify the
        // orders list:
        lock.writeLock().lock();

        try {
            // Assume usually no new orders will be added:
            boolean addedNewOrders = false;

            // Only play a sound if we are receiving a new order:
            for (int i = 0; i < newOrders.size(); i++) {
                Order arrivedOrder = newOrders.get(i);

                // If the arrived order is a new order:
                if (arrivedOrder.getStatus().equalsIgnoreCase("acceptance_pending")) {
                    // Check if the order exists in the local orders list:
                    int arrivedOrderId = arrivedOrder.getId();
                    // The order stays marked as new unless its id matches an order already held.
                    boolean addingOrder = true;
                    for (int j = 0; j < orders.size(); j++) {
                        if (arrivedOrderId == orders.get(j).getId()) {
                            addingOrder = false;
                            break;
                        }
                    }

                    // Any pending order not listed yet means an order
                    // is being added:
                    addedNewOrders = addedNewOrders || addingOrder;
                }
            }

            // Add all the new orders to our adapter's master list. Do
            // this regardless of whether or not any new orders were in
            // the incoming orders list.
            orders.clear();
            // This sorts the caller's list in place, so the caller sees newOrders reordered too.
            Collections.sort(newOrders);
            orders.addAll(newOrders);
            // Set before notifying, so the redrawn rows use the new offset.
            adapter.stuartAsapPickupOffset = pickupOffset;
            adapter.notifyDataSetChanged();

            // playAlert is unboxed only when no new order was found; if it is null at that point,
            // this throws.
            if(addedNewOrders || playAlert) {
                // getActivity() is null once the fragment is detached. The cast assumes the host
                // is OrdersActivity.
                OrdersActivity orderActivity = ((OrdersActivity) getActivity());
                if(orderActivity != null) {

                    // Sound an alert:
                    orderActivity.alertPlayer.start();

                    // If printing is enabled and auto print is on:
                    if(orderActivity.printingEnabled && orderActivity.autoPrintReceived) {

                        // Print the order whose ID has been supplied:
                        for (int k = 0; k < orders.size(); k++) {
                            // The search runs after sorting, so it matches by id, not position;
                            // only the first match is printed.
                            Order orderToPrint = orders.get(k);
                            if (orderToPrint.getId() == orderIdToPrint) {
                                orderActivity.printOrder(orderToPrint);
                                break;
                            }
                        }
                    }
                }
            }


        } finally {

            // Release the lock:
            lock.writeLock().unlock();
        }
    }

    // Returns true if no order matches the given id, status and
    // delivery job status:
    public Boolean hasNoMatchingOrder(int orderId, String status, String deliveryJobStatus) {

        boolean hasNoMatchingOrder = true;
        lock.readLock().lock();
        try {
            // Check for a matching order:
            for (int i = 0; i < orders.size(); i++) {
                Order o = orders.get(i);
                // Status is case-sensitive here, unlike the "acceptance_pending" check. An order
                // with no delivery job matches any deliveryJobStatus.
                if (o.getId() == orderId && o.getStatus().equals(status)) {
                    if(o.getDeliveryJob() == null || o.getDeliveryJob().getStatus().equals(deliveryJobStatus)) {
                        hasNoMatchingOrder = false;
                        break;
                    }
                }
            }
        }
        finally {
            lock.readLock().unlock();
        }

        return hasNoMatchingOrder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Acquire the lock so that no other thread can modify the
        // orders list:
        lock.readLock().lock();
        // The read lock stops updateOrders replacing the list mid-click. The size check covers a
        // click on a row from the list as it was before a shrink.
        try{

            // Check the position is within the orders list:
            if(orders.size() > 0 && position < orders.size()) {
                // Check if the activity exists:
                OrdersActivity orderActivity = ((OrdersActivity) getActivity());
                if(orderActivity != null) {
                    orderActivity.openOrderDetails(orders.get(position), false);
                }
            }
        }
        finally {
            // Release the lock:
            lock.readLock().unlock();
        }
    }
}
