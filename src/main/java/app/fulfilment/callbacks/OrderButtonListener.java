/*
 * Handles clicks on an order's buttons by mapping a numeric action code to a call on the hosting
 * OrdersActivity. Codes 0, 2, 3, 5, 7 and 9 ask it to move the order to complete, accepted,
 * rejected, cancelled, cancelled and complete. Codes 1, 4, 6, 8 and any other value open the order
 * details. The adapter's context is checked on every click, so a click does nothing when that
 * context is not an OrdersActivity.
 */
package app.fulfilment.callbacks;

import android.content.Context;
import android.view.View;

import uk.co.torvotix.my_orders_notify.OrdersActivity;
import uk.co.torvotix.my_orders_notify.R;
import uk.co.torvotix.my_orders_notify.models.Order;

public final class OrderButtonListener implements View.OnClickListener {

    public final OrderListAdapter adapter;
    /**
     * Read at click time, so the id and status passed are those the object holds when the button
     * is pressed.
     */
    public final Order order;
    public final int action;

    public OrderButtonListener(OrderListAdapter adapter, Order order, int action) {

        this.adapter = adapter;
        this.order = order;
        this.action = action;
    }

    @Override public void onClick(View v) {

        // Example: action 3 passes the order's id, its current status and the rejected status
        // text; action 12 falls to default and opens the details.
        switch (action) {

            case 0:
                // The new status is passed as the text of a string resource, resolved through the
                // activity, next to the order's current status.
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).updateOrderStatus(order.getId(), order.getStatus(), ((OrdersActivity)adapter.context).getString(R.string.order_status_complete));
                break;
            case 1:
                // Every details branch passes false as the second argument.
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).openOrderDetails(order, false);
                break;
            case 2:
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).updateOrderStatus(order.getId(), order.getStatus(), ((OrdersActivity)adapter.context).getString(R.string.order_status_accepted));
                break;
            case 3:
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).updateOrderStatus(order.getId(), order.getStatus(), ((OrdersActivity)adapter.context).getString(R.string.order_status_rejected));
                break;
            case 4:
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).openOrderDetails(order, false);
                break;
            case 5:
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).updateOrderStatus(order.getId(), order.getStatus(), ((OrdersActivity)adapter.context).getString(R.string.order_status_cancelled));
                break;
            case 6:
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).openOrderDetails(order, false);
                break;
            case 7:
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).updateOrderStatus(order.getId(), order.getStatus(), ((OrdersActivity)adapter.context).getString(R.string.order_status_cancelled));
                break;
            case 8:
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).openOrderDetails(order, false);
                break;
            case 9:
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).updateOrderStatus(order.getId(), order.getStatus(), ((OrdersActivity)adapter.context).getString(R.string.order_status_complete));
                break;
            // Unknown codes, negatives included, open the details and never change a status.
            default:
                if (adapter.context instanceof OrdersActivity) ((OrdersActivity)adapter.context).openOrderDetails(order, false);
                break;
        }
    }
}
