package app.fulfilment.callbacks;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;

/**
 * Refuses the text-selection action mode on the business hours time fields, whose times change only
 * through the time picker.
 */
public class SelectionBlocker implements ActionMode.Callback {

    /**
     * The screen is not needed: every field is refused alike.
     */
    public SelectionBlocker(BusinessHoursActivity activity) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // false stops the action mode from starting.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
