/*
 * Dialog button listener that starts a new trading-days load with a fresh TradingDaysCallback each
 * time it is clicked.
 */
package app.fulfilment.callbacks;

import android.content.DialogInterface;

import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;

public class TradingDaysRefreshClickListener implements DialogInterface.OnClickListener {

    private final BusinessHoursActivity activity;

    public TradingDaysRefreshClickListener(BusinessHoursActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getTradingDays is called on each click because a Retrofit Call can be enqueued only
        // once.
        activity.apiClient.getTradingDaysAPI().getTradingDays().enqueue(new TradingDaysCallback(activity));
    }
}
