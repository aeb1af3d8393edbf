/*
 * Dialog button listener for OrdersActivity whose action code picks what a click does to the
 * activity's dialog fields and state.
 */
package app.fulfilment.callbacks;

import android.content.DialogInterface;

import uk.co.torvotix.my_orders_notify.OrdersActivity;

public final class OrdersDialogClickListener implements DialogInterface.OnClickListener {

    private final int action;
    private final OrdersActivity activity;

    public OrdersDialogClickListener(OrdersActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Actions 0 and 1 drop the reference to their update dialog, and 0 then finishes via
        // finishWithEmail; action 2 sets ordersLoaded and drops retryDialog; any other code only
        // calls finishWithEmail.
        switch (action) {
            case 0:
                activity.appUpdateRequiredDialog = null;
                activity.finishWithEmail();
                break;
            case 1:
                activity.appUpdateRecommendedDialog = null;
                break;
            case 2:
                activity.ordersLoaded = true;
                activity.retryDialog = null;
                break;
            default:
                activity.finishWithEmail();
        }
    }
}
