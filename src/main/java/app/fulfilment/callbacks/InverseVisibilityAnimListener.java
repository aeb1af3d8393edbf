/*
 * When an animation ends, sets OrdersActivity's floating button to GONE if hidden is true and to
 * VISIBLE otherwise.
 */
package app.fulfilment.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import uk.co.torvotix.my_orders_notify.OrdersActivity;

public class InverseVisibilityAnimListener extends AnimatorListenerAdapter {

    private final OrdersActivity activity;
    private final Boolean hidden;

    public InverseVisibilityAnimListener(OrdersActivity activity, Boolean hidden) {
        this.activity = activity;
        this.hidden = hidden;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // hidden is unboxed here, so it must be non-null; this also runs after a cancelled
        // animation, leaving the button in its end state.
        activity.fab.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
