/*
 * Click handler for the order-detail buttons, with the branch chosen by an integer action code
 * fixed at construction. Codes 0, 1, 3 and 4 pass a result back to the screen that started the
 * order detail and then close it. Code 2 asks for confirmation first and leaves the result to
 * OrderCancelListener. Any other code prints the receipt on the activity's printer, connecting
 * first if needed.
 */
package app.fulfilment.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import uk.co.torvotix.my_orders_notify.OrderDetailActivity;
import uk.co.torvotix.my_orders_notify.R;
import uk.co.torvotix.my_orders_notify.models.Order;

public final class OrderActionListener implements View.OnClickListener {

    /**
     * Action codes: 0 complete, 1 cancel without confirmation, 2 cancel after a confirmation
     * dialog, 3 accept, 4 reject, and anything else print.
     */
    public final int action;
    public final OrderDetailActivity activity;

    public OrderActionListener(OrderDetailActivity ctx, int action) {

        this.action = action;

        activity = ctx;
    }

    @Override
    public final void onClick(View view) {

        Intent returnIntent;
        Bundle orderReview;

        switch (action) {

            case 0:

                // complete

                orderReview = new Bundle();

                // Each result bundle holds three entries under string-resource keys: the action
                // name, the order's status as the activity holds it at click time, and the order
                // id. The caller reads them from the RESULT_OK intent.
                orderReview.putString(activity.getString(R.string.order_action), activity.getString(R.string.order_action_complete));
                orderReview.putString(activity.getString(R.string.order_action_status), activity.order.getStatus());
                orderReview.putInt(activity.getString(R.string.order_action_id), activity.order.getId());

                returnIntent = new Intent();

                returnIntent.putExtras(orderReview);

                // setResult comes before finish so that the result reaches the caller.
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();

                break;
            case 1:

                // cancel order

                orderReview = new Bundle();

                orderReview.putString(activity.getString(R.string.order_action), activity.getString(R.string.order_action_cancel));
                orderReview.putString(activity.getString(R.string.order_action_status), activity.order.getStatus());
                orderReview.putInt(activity.getString(R.string.order_action_id), activity.order.getId());

                returnIntent = new Intent();

                returnIntent.putExtras(orderReview);

                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();

                break;
            case 2:

                // The captured order goes to the confirmation listener, which builds the same
                // cancel result only when the affirmative button is pressed. The negative button
                // has no listener, so it only dismisses the dialog.
                Order order = activity.order;
                AlertDialog.Builder cancelAlert = new AlertDialog.Builder(activity);
                cancelAlert.setTitle(activity.getString(R.string.cancel_order_confirmation_title));
                cancelAlert.setMessage(activity.getString(R.string.cancel_order_confirmation_message));
                cancelAlert.setNegativeButton(R.string.cancel_order_confirmation_negative, null);
                cancelAlert.setPositiveButton(R.string.cancel_order_confirmation_affirmative, new OrderCancelListener(activity, order));
                cancelAlert.create().show();

                break;
            case 3:

                // accept

                orderReview = new Bundle();

                orderReview.putString(activity.getString(R.string.order_action), activity.getString(R.string.order_action_accept));
                orderReview.putString(activity.getString(R.string.order_action_status), activity.order.getStatus());
                orderReview.putInt(activity.getString(R.string.order_action_id), activity.order.getId());

                returnIntent = new Intent();

                returnIntent.putExtras(orderReview);

                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();

                break;
            case 4:

                // reject

                orderReview = new Bundle();

                orderReview.putString(activity.getString(R.string.order_action), activity.getString(R.string.order_action_reject));
                orderReview.putString(activity.getString(R.string.order_action_status), activity.order.getStatus());
                orderReview.putInt(activity.getString(R.string.order_action_id), activity.order.getId());

                returnIntent = new Intent();

                returnIntent.putExtras(orderReview);

                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();

                break;
            default:

                // print

                if (!activity.printer.isConnected()) {
                    // A connection is tried only when none is open. If it fails, an alert reports
                    // that the device was not found and nothing is printed.
                    if (!activity.printer.connectToPrinter(activity)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setMessage(activity.getString(R.string.bluetooth_device_not_found_error));
                        builder.setPositiveButton(android.R.string.ok, DialogActionClickListener.ORDER_DETAIL);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();

                    } else {
                        // Receipt bytes are rebuilt on every print from the activity's receipt
                        // builder and its current print settings. Both branches send the same
                        // bytes.
                        activity.printer.write(activity.receiptBuilder.toPrintBytes(activity.businessName, activity.printItemsInLargeFont, activity.showOptionsAndExtrasInFull, activity.printItemsOnSingleLine));
                    }
                } else {
                    activity.printer.write(activity.receiptBuilder.toPrintBytes(activity.businessName, activity.printItemsInLargeFont, activity.showOptionsAndExtrasInFull, activity.printItemsOnSingleLine));
                }

                break;
        }
    }
}
