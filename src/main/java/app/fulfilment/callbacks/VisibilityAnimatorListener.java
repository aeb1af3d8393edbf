/*
 * When an animation ends, shows or hides the fragment's list container according to the flag given
 * at construction. Hiding uses GONE, so the container takes no layout space; a null flag throws
 * when it is unboxed.
 */
package app.fulfilment.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import uk.co.torvotix.my_orders_notify.OrderHistoryListFragment;

public class VisibilityAnimatorListener extends AnimatorListenerAdapter {

    public final OrderHistoryListFragment fragment;
    public final Boolean visible;

    public VisibilityAnimatorListener(OrderHistoryListFragment ctx, Boolean show) {

        fragment = ctx;
        visible = show;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        fragment.listContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
