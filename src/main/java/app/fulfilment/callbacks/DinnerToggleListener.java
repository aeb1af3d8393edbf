package app.fulfilment.callbacks;

import android.widget.CompoundButton;

import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;

/**
 * Writes a dinner toggle into the day's hours by index, then notifies the activity. dayIndex must
 * be a valid position in editedDays.
 */
public class DinnerToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final BusinessHoursActivity activity;
    public final int dayIndex;

    public DinnerToggleListener(BusinessHoursActivity ctx, int index) {

        activity = ctx;
        dayIndex = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        activity.editedDays.get(dayIndex).setOpenForDinner(b);

        activity.refreshTimeFields();
    }
}
