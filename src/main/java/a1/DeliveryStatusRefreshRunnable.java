package a1;

import java.util.ArrayList;
import java.util.List;

import app.fulfilment.callbacks.OrdersUpdateCallback;
import uk.co.torvotix.my_orders_notify.OrdersActivity;
import uk.co.torvotix.my_orders_notify.models.Order;
import uk.co.torvotix.my_orders_notify.models.RefreshOrderDeliveryStatusesRequest;

/**
 * Asks the server to refresh the delivery statuses of the listed orders that have a delivery job;
 * OrdersUpdateCallback reloads the list after it. Runs on the screen's background executor.
 */
public class DeliveryStatusRefreshRunnable implements Runnable {

    private final OrdersActivity activity;

    public DeliveryStatusRefreshRunnable(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Read once: the UI thread replaces the list, never changes it, once it is assigned.
        List<Order> orders = activity.orders;
        if (orders == null) {
            return;
        }
        List<Integer> orderIds = new ArrayList<>();
        for (Order order : orders) {
            if (order.getDeliveryJob() != null) {
                orderIds.add(order.getId());
            }
        }
        // Nothing is sent when no listed order has a delivery job.
        if (!orderIds.isEmpty()) {
            activity.apiClient.getOrderAPI().refreshDeliveryStatus(new RefreshOrderDeliveryStatusesRequest(orderIds))
                    .enqueue(new OrdersUpdateCallback(activity));
        }
    }
}
