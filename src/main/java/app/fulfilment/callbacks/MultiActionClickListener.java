/*
 * Dialog button listener that performs one of four actions on its target activity. For a
 * FulfilmentTimeActivity it returns a result and finishes, reloads trading days, or just finishes.
 * For a HistoryActivity it reloads the order history list. The constructor fixes the action code
 * and the target.
 */
package app.fulfilment.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import uk.co.torvotix.my_orders_notify.FulfilmentTimeActivity;
import uk.co.torvotix.my_orders_notify.HistoryActivity;
import uk.co.torvotix.my_orders_notify.OrderHistoryListFragment;
import uk.co.torvotix.my_orders_notify.R;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {

    private final int action;
    private final Object target;

    /**
     * Actions 0 to 2 belong with this constructor; any other value reaches the default branch,
     * which casts the target to HistoryActivity.
     */
    public MultiActionClickListener(FulfilmentTimeActivity activity, int action) {
        this.action = action;
        target = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                FulfilmentTimeActivity activity = (FulfilmentTimeActivity) target;
                Intent intent = new Intent();
                intent.putExtra("fulfilmentTimesUpdated", activity.fulfilmentTimesUpdated);
                // The caller gets RESULT_OK with the fulfilmentTimesUpdated flag as an extra,
                // whereas action 2 finishes without setting a result.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case 1:
                ((FulfilmentTimeActivity) target).apiClient.getTradingDaysAPI().getTradingDays().enqueue(new FulfilmentTradingDaysCallback((FulfilmentTimeActivity) target));
                break;
            case 2:
                ((FulfilmentTimeActivity) target).finish();
                break;
            default:
                HistoryActivity historyActivity = (HistoryActivity) target;
                OrderHistoryListFragment fragment = (OrderHistoryListFragment) historyActivity.getSupportFragmentManager().findFragmentById(R.id.historic_order_list_fragment);
                // The lookup returns null when no fragment with that id is attached, in which case
                // only the dialog is dismissed.
                if (fragment != null) {
                    fragment.loadOrderHistory();
                }
                dialog.dismiss();
                break;
        }
    }

    public MultiActionClickListener(HistoryActivity activity) {
        action = 3;
        target = activity;
    }
}
