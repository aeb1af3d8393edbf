/*
 * Opens a 24-hour time picker for one day's dinner closing time, but only when that day in the
 * activity's editedDays list is open for dinner. The dialog starts at the day's stored "H:MM"
 * closing time, or at 22:00 if none is stored. The activity is passed in as the dialog's listener,
 * so the activity receives the chosen time.
 */
package uk.co.torvotix.my_orders_notify;

import android.view.View;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class DinnerClosingTimeListener implements View.OnClickListener {
    public final BusinessHoursActivity activity;
    public final int position;
    public final String key;
    public DinnerClosingTimeListener(BusinessHoursActivity activity, int position, String key) {
        this.activity = activity;
        this.position = position;
        this.key = key;
    }
    @Override
    public void onClick(View v) {
        // Only deal with this event if open for dinner:
        if(this.activity.editedDays.get(this.position).openForDinner()) {
            String dinnerClosingTimeStr = null;
            if (this.activity.editedDays.get(this.position).openForDinner())
                dinnerClosingTimeStr = this.activity.editedDays.get(this.position).getDinnerClosingTime();

            BusinessHoursActivity.Time closingTime = null;
            int defaultHour = 22;
            int defaultMinute = 0;

            if (dinnerClosingTimeStr != null) {

                // Because we have an input in format 12:34 we will split on the colon:
                String[] closingTimeArr = dinnerClosingTimeStr.split(":");
                // A stored "22:30" splits into "22" and "30", so the dialog opens at 22:30; trim
                // allows spaces around either part.
                int closingTimeHour      = Integer.parseInt(closingTimeArr[0].trim());
                int closingTimeMinute    = Integer.parseInt(closingTimeArr[1].trim());
                closingTime = new BusinessHoursActivity.Time(closingTimeHour, closingTimeMinute);
                defaultHour = closingTime.hour;
                defaultMinute = closingTime.minute;
            }

            // This overwrites activity.timePickerDialog, so the activity can reach only the latest
            // dialog; key is the fragment tag the dialog is shown under.
            this.activity.timePickerDialog = TimePickerDialog.newInstance(this.activity, defaultHour, defaultMinute, true);
            this.activity.timePickerDialog.setSelectableTimes(BusinessHoursActivity.buildTimeSlots(15));
            this.activity.timePickerDialog.show(this.activity.getSupportFragmentManager(), key);
        }
    }
}
