package app.fulfilment.callbacks;

import android.view.View;

import uk.co.torvotix.my_orders_notify.FulfilmentTimeActivity;

/**
 * Shows (action 0) or hides (any other action, 1 by convention) the fulfilment screen's loading
 * progress. FulfilmentTimeActivity.showProgress runs it on the UI thread.
 */
public class UiUpdateRunnable implements Runnable {

    private final FulfilmentTimeActivity activity;
    private final int action;

    public UiUpdateRunnable(FulfilmentTimeActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        activity.loadingProgress.setVisibility(action == 0 ? View.VISIBLE : View.GONE);
    }
}
