/*
 * View click listener for OrdersActivity: action 0 refreshes the orders, and actions 1, 2 and any
 * other code open the fulfilment time screen.
 */
package app.fulfilment.callbacks;

import android.view.View;

import uk.co.torvotix.my_orders_notify.OrdersActivity;

public final class OrdersViewClickListener implements View.OnClickListener {

    private final int action;
    private final OrdersActivity activity;

    public OrdersViewClickListener(OrdersActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Action 0 breaks and actions 1 and 2 return, but either way onClick has nothing further
        // to do.
        switch (action) {
            case 0:
                activity.refreshOrders();
                break;
            case 1:
            case 2:
                activity.openFulfilmentTimeScreen();
                return;
            default:
                activity.openFulfilmentTimeScreen();
        }
    }
}
