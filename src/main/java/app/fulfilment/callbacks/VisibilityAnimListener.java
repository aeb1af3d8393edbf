/*
 * When an animation ends, shows or hides OrdersActivity's update progress view according to
 * visible, using GONE for hidden.
 */
package app.fulfilment.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import uk.co.torvotix.my_orders_notify.OrdersActivity;

public class VisibilityAnimListener extends AnimatorListenerAdapter {

    private final OrdersActivity activity;
    private final Boolean visible;

    public VisibilityAnimListener(OrdersActivity activity, Boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // visible must be non-null, since it is unboxed here; this also runs after a cancelled
        // animation.
        activity.updateProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
