package app.fulfilment.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import uk.co.torvotix.my_orders_notify.OrdersActivity;

/**
 * Sets updateProgress visibility when the animation ends: true makes it visible, false removes it
 * from layout.
 */
public class VisibilityAnimListener extends AnimatorListenerAdapter {

    private final OrdersActivity activity;
    private final Boolean hidden;

    public VisibilityAnimListener(OrdersActivity activity, Boolean hidden) {
        this.activity = activity;
        this.hidden = hidden;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.updateProgress.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }
}
