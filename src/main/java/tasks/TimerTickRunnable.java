package tasks;

import java.util.List;
import java.util.TimerTask;

import app.fulfilment.callbacks.OrdersAlertTimerTask;
import app.fulfilment.callbacks.OrdersKeepAliveTimerTask;
import app.fulfilment.callbacks.OrdersRefreshTimerTask;
import uk.co.torvotix.my_orders_notify.OrdersActivity;
import uk.co.torvotix.my_orders_notify.R;
import uk.co.torvotix.my_orders_notify.models.Order;

/**
 * The main-thread tick of the orders screen's timer tasks, which post it from their timer thread.
 * The task's type says what the tick does.
 */
public class TimerTickRunnable implements Runnable {

    private final TimerTask task;

    public TimerTickRunnable(TimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task instanceof OrdersRefreshTimerTask) {
            // The periodic reload of the list.
            ((OrdersRefreshTimerTask) task).activity.refreshOrders();
        } else if (task instanceof OrdersKeepAliveTimerTask) {
            // The keep-alive: reconnects the push channel if it has dropped.
            ((OrdersKeepAliveTimerTask) task).activity.ensurePusherConnected();
        } else if (task instanceof OrdersAlertTimerTask) {
            // The repeating alert sounds while any listed order still awaits acceptance.
            OrdersActivity activity = ((OrdersAlertTimerTask) task).activity;
            List<Order> orders = activity.orders;
            if (orders != null && activity.alertPlayer != null) {
                String pending = activity.getString(R.string.order_status_acceptance_pending);
                for (Order order : orders) {
                    if (pending.equalsIgnoreCase(order.getStatus())) {
                        activity.alertPlayer.start();
                        break;
                    }
                }
            }
        }
    }
}
