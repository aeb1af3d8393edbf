package a1;

import android.view.View;

import app.fulfilment.callbacks.InverseVisibilityAnimListener;
import app.fulfilment.callbacks.OrderListVisibilityListener;
import app.fulfilment.callbacks.VisibilityAnimListener;
import uk.co.torvotix.my_orders_notify.OrderListFragment;
import uk.co.torvotix.my_orders_notify.OrdersActivity;
import uk.co.torvotix.my_orders_notify.R;

/**
 * Shows or hides the orders screen's progress indicator, fading it, and fades the floating button
 * and the order list the other way. OrdersActivity.setProgressVisible runs it on the UI thread.
 */
public class ProgressRunnable implements Runnable {

    private final OrdersActivity activity;
    private final Boolean visible;

    public ProgressRunnable(OrdersActivity activity, Boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Each view takes its final visibility at once, and again when its fade ends, so a fade
        // cut short by the next call still leaves the right state.
        activity.updateProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.updateProgress.animate().setDuration(shortAnimTime).alpha(visible ? 1 : 0)
                .setListener(new VisibilityAnimListener(activity, visible));

        activity.fab.setVisibility(visible ? View.GONE : View.VISIBLE);
        activity.fab.animate().setDuration(shortAnimTime).alpha(visible ? 0 : 1)
                .setListener(new InverseVisibilityAnimListener(activity, visible));

        // The list is touched only once it has been filled, so an empty list is not shown before
        // the first load.
        OrderListFragment fragment = (OrderListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.order_list_fragment);
        if (fragment != null && fragment.dataLoaded) {
            Boolean showList = !visible;
            fragment.listContainer.setVisibility(showList ? View.VISIBLE : View.GONE);
            fragment.listContainer.animate().setDuration(shortAnimTime).alpha(showList ? 1 : 0)
                    .setListener(new OrderListVisibilityListener(fragment, showList));
        }
    }
}
