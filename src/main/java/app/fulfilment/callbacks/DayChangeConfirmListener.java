package app.fulfilment.callbacks;

import android.content.DialogInterface;

import uk.co.torvotix.my_orders_notify.FulfilmentTimeActivity;

/**
 * The "Ok" of the unsaved-changes prompt when another day is picked: drops the changes and loads
 * that day's times.
 */
public class DayChangeConfirmListener implements DialogInterface.OnClickListener {

    private final FulfilmentTimeActivity activity;
    private final int day;

    /**
     * day is the spinner position, Monday being 0.
     */
    public DayChangeConfirmListener(FulfilmentTimeActivity activity, int day) {
        this.activity = activity;
        this.day = day;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectDay(day);
        activity.selectedDayIndex = day;
        // The new day's checks match its loaded times, so this hides Apply again.
        activity.updateApplyButton();
    }
}
