/*
 * Timer task that posts a TimerTickRunnable built from this task to the activity's resultHandler
 * each time the timer fires.
 */
package app.fulfilment.callbacks;

import java.util.TimerTask;

import tasks.TimerTickRunnable;
import uk.co.torvotix.my_orders_notify.OrdersActivity;

public class OrdersRefreshTimerTask extends TimerTask {
    public final OrdersActivity activity;

    public OrdersRefreshTimerTask(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resultHandler.post(new TimerTickRunnable(this));
    }
}
