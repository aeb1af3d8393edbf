package app.fulfilment.callbacks;

import android.view.View;

import uk.co.torvotix.my_orders_notify.OrdersActivity;

/**
 * Mode picks the job: 0 and 1 toggle the closed and payment-overdue banners on OrdersActivity.
 */
public final class InstallationTaskRunnable implements Runnable {

    private final int mode;
    private final boolean force;
    private final Object target;

    public InstallationTaskRunnable(OrdersActivity activity, boolean visible, int i) {
        mode = i;
        target = activity;
        force = visible;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (force) {
                    ((OrdersActivity) target).closedBanner.setVisibility(View.VISIBLE);
                    return;
                }
                ((OrdersActivity) target).closedBanner.setVisibility(View.GONE);
                return;
            case 1:
                if (force) {
                    ((OrdersActivity) target).paymentOverdueBanner.setVisibility(View.VISIBLE);
                    return;
                }
                ((OrdersActivity) target).paymentOverdueBanner.setVisibility(View.GONE);
                return;
        }
    }
}
