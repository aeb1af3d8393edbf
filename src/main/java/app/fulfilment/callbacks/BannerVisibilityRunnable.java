/*
 * Sets one of two banners on an OrdersActivity to shown or hidden when run, choosing the banner by
 * mode and the state by visible, both fixed at construction.
 */
package app.fulfilment.callbacks;

import android.view.View;

import uk.co.torvotix.my_orders_notify.OrdersActivity;

/**
 * Shows or hides a banner of OrdersActivity: mode 0 the closed banner, 1 the payment-overdue banner.
 */
public final class BannerVisibilityRunnable implements Runnable {

    private final int mode;
    private final boolean visible;
    /**
     * Kept as Object and cast back to OrdersActivity in each branch of run.
     */
    private final Object target;

    public BannerVisibilityRunnable(OrdersActivity activity, boolean visible, int mode) {
        this.mode = mode;
        target = activity;
        this.visible = visible;
    }

    @Override
    public final void run() {
        // Hidden means GONE, so the banner frees its layout space; a mode other than 0 or 1
        // matches no case and run changes nothing.
        switch (mode) {
            case 0:
                if (visible) {
                    ((OrdersActivity) target).closedBanner.setVisibility(View.VISIBLE);
                    return;
                }
                ((OrdersActivity) target).closedBanner.setVisibility(View.GONE);
                return;
            case 1:
                if (visible) {
                    ((OrdersActivity) target).paymentOverdueBanner.setVisibility(View.VISIBLE);
                    return;
                }
                ((OrdersActivity) target).paymentOverdueBanner.setVisibility(View.GONE);
                return;
        }
    }
}
