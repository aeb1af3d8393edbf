/*
 * Dialog button handler shared by two screens and tagged by kind. Kind 0 returns a cancel result
 * for an order from the order-detail screen and finishes that screen. Kind 1 makes the orders list
 * fetch its orders again. The pressed button is ignored in both cases.
 */
package app.fulfilment.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import uk.co.torvotix.my_orders_notify.OrderDetailActivity;
import uk.co.torvotix.my_orders_notify.OrdersActivity;
import uk.co.torvotix.my_orders_notify.R;
import uk.co.torvotix.my_orders_notify.models.Order;

public final class OrderCancelListener implements DialogInterface.OnClickListener {

    /**
     * Only the constructors set kind, and each one pairs a kind with its own target and payload
     * types, so the casts in onClick match whichever constructor was used.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public OrderCancelListener(OrderDetailActivity ctx, Order order) {
        kind = 0;
        target = ctx;
        payload = order;
    }

    public OrderCancelListener(OrdersActivity ctx, Boolean afterErrorRefresh) {
        kind = 1;
        target = ctx;
        payload = afterErrorRefresh;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                OrderDetailActivity ctx = (OrderDetailActivity) this.target;
                Order order = (Order) this.payload;
                Intent returnIntent;

                Bundle orderUpdateData = new Bundle();

                orderUpdateData.putString(ctx.getString(R.string.order_action), ctx.getString(R.string.order_action_cancel));
                orderUpdateData.putString(ctx.getString(R.string.order_action_status), order.getStatus());
                orderUpdateData.putInt(ctx.getString(R.string.order_action_id), order.getId());

                returnIntent = new Intent();

                returnIntent.putExtras(orderUpdateData);

                ctx.setResult(Activity.RESULT_OK, returnIntent);
                ctx.finish();
                return;
            }
            default:

                OrdersActivity ctx = (OrdersActivity) this.target;
                Boolean afterErrorRefresh = (Boolean) this.payload;
                // Loading is marked as done and the stored retry dialog is dropped before the
                // refetch. The -1 argument is passed unchanged.
                ctx.ordersLoaded = true;
                ctx.retryDialog = null;
                ctx.fetchOrders(afterErrorRefresh, -1);
                return;
        }
    }
}
