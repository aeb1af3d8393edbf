/*
 * Attaches an OrderButtonListener to a button so that its clicks act on the given order with the
 * given action code.
 */
package app.fulfilment.callbacks;

import android.widget.Button;

import uk.co.torvotix.my_orders_notify.models.Order;

public final class OrderButtonBinder {

    public static void bindButton(OrderListAdapter adapter, Order order, int action, Button button) {

        button.setOnClickListener(new OrderButtonListener(adapter, order, action));
    }
}
