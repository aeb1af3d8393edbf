/*
 * Timer task that, on each run, posts a TimerTickRunnable built from this task to the activity's
 * timerHandler, so the tick is handed off from the timer's own thread.
 */
package app.fulfilment.callbacks;

import java.util.TimerTask;

import tasks.TimerTickRunnable;
import uk.co.torvotix.my_orders_notify.OrdersActivity;

///Sub-class to launch timer task Runnable etc
public class OrdersKeepAliveTimerTask extends TimerTask {
    public final OrdersActivity activity;

    public OrdersKeepAliveTimerTask(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.timerHandler.post(new TimerTickRunnable(this));
    }
}
