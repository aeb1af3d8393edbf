package app.fulfilment.callbacks;

import android.widget.CompoundButton;

import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;

/**
 * Toggles lunch opening on editedDays at index and redraws; index must be valid in editedDays
 * when the switch changes.
 */
public class LunchOpenCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final BusinessHoursActivity activity;
    private final int index;

    public LunchOpenCheckListener(BusinessHoursActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.editedDays.get(index).setOpenForLunch(isChecked);
        activity.refreshTimeFields();
    }
}
