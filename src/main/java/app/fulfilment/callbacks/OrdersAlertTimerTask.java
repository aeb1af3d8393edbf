package app.fulfilment.callbacks;

import java.util.TimerTask;

import tasks.TimerTickRunnable;
import uk.co.torvotix.my_orders_notify.OrdersActivity;

/**
 * The repeating new-order alert. Runs on the timer thread and only posts a tick to uiHandler, which
 * plays the alert while an order awaits acceptance.
 */
public class OrdersAlertTimerTask extends TimerTask {
    public final OrdersActivity activity;

    public OrdersAlertTimerTask(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.uiHandler.post(new TimerTickRunnable(this));
    }
}
