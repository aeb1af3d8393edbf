/*
 * When an animation ends, shows or hides the order list fragment's list container according to
 * visible, using GONE rather than INVISIBLE for hidden.
 */
package app.fulfilment.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import uk.co.torvotix.my_orders_notify.OrderListFragment;

public class OrderListVisibilityListener extends AnimatorListenerAdapter {

    private final Boolean visible;
    private final OrderListFragment fragment;

    public OrderListVisibilityListener(OrderListFragment fragment, Boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // visible must be non-null, since it is unboxed here.
        fragment.listContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
