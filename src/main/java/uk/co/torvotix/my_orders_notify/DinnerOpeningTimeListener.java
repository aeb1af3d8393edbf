/*
 * Opens a 24-hour time picker for one day's dinner opening time, but only when that day in the
 * activity's editedDays list is open for dinner. The picker is seeded from the day's stored "H:MM"
 * opening time, or from 17:00 when none is stored. The activity is the dialog's listener, so the
 * chosen time goes back to the activity.
 */
package uk.co.torvotix.my_orders_notify;

import android.view.View;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class DinnerOpeningTimeListener implements View.OnClickListener {
    public final BusinessHoursActivity activity;
    public final int position;
    public final String key;
    public DinnerOpeningTimeListener(BusinessHoursActivity activity, int position, String key) {
        this.activity = activity;
        this.position = position;
        this.key = key;
    }
    @Override
    public void onClick(View v) {
        // Only deal with this event if open for dinner:
        if(this.activity.editedDays.get(this.position).openForDinner()) {
            String dinnerOpeningTimeStr = null;
            if (this.activity.editedDays.get(this.position).openForDinner())
                dinnerOpeningTimeStr = this.activity.editedDays.get(this.position).getDinnerOpeningTime();

            BusinessHoursActivity.Time openingTime = null;
            int defaultHour = 17;
            int defaultMinute = 0;

            if (dinnerOpeningTimeStr != null) {

                // Because we have an input in format 12:34 we will split on the colon:
                String[] openingTimeArr = dinnerOpeningTimeStr.split(":");
                // A stored "17:45" gives hour 17 and minute 45 as the dialog's start time; each
                // part is trimmed before parseInt.
                int openingTimeHour      = Integer.parseInt(openingTimeArr[0].trim());
                int openingTimeMinute    = Integer.parseInt(openingTimeArr[1].trim());
                openingTime = new BusinessHoursActivity.Time(openingTimeHour, openingTimeMinute);
                defaultHour = openingTime.hour;
                defaultMinute = openingTime.minute;
            }

            // This replaces any dialog held in activity.timePickerDialog; selectable times are
            // limited to the slots from buildTimeSlots(15), and key is the fragment tag used when
            // showing it.
            this.activity.timePickerDialog = TimePickerDialog.newInstance(this.activity, defaultHour, defaultMinute, true);
            this.activity.timePickerDialog.setSelectableTimes(BusinessHoursActivity.buildTimeSlots(15));
            this.activity.timePickerDialog.show(this.activity.getSupportFragmentManager(), key);
        }
    }
}
