/*
 * Opens a 24-hour time picker for one day's lunch opening time, but only when that day in the
 * activity's editedDays list is open for lunch. The dialog is seeded from the day's stored "H:MM"
 * opening time, or from 9:00 if none is stored. The activity is the dialog's listener, so the
 * activity receives the selected time.
 */
package uk.co.torvotix.my_orders_notify;

import android.view.View;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class LunchOpeningTimeListener implements View.OnClickListener {
    public final BusinessHoursActivity activity;
    public final int position;
    public final String key;
    public LunchOpeningTimeListener(BusinessHoursActivity activity, int position, String key) {
        this.activity = activity;
        this.position = position;
        this.key = key;
    }
    @Override
    public void onClick(View v) {
        // Only deal with this event if open for lunch:
        if(this.activity.editedDays.get(this.position).openForLunch()) {
            String lunchOpeningTimeStr = null;
            if (this.activity.editedDays.get(this.position).openForLunch())
                lunchOpeningTimeStr = this.activity.editedDays.get(this.position).getLunchOpeningTime();

            BusinessHoursActivity.Time openingTime = null;
            int defaultHour = 9;
            int defaultMinute = 0;

            if (lunchOpeningTimeStr != null) {

                // Because we have an input in format 12:34 we will split on the colon:
                String[] openingTimeArr = lunchOpeningTimeStr.split(":");
                // A stored "09:15" gives hour 9 and minute 15, since parseInt accepts the leading
                // zero; trim removes any spaces around the parts.
                int openingTimeHour      = Integer.parseInt(openingTimeArr[0].trim());
                int openingTimeMinute    = Integer.parseInt(openingTimeArr[1].trim());
                openingTime = new BusinessHoursActivity.Time(openingTimeHour, openingTimeMinute);
                defaultHour = openingTime.hour;
                defaultMinute = openingTime.minute;
            }

            // The new dialog replaces the one in activity.timePickerDialog; the picker offers only
            // the buildTimeSlots(15) slots and is shown under the tag key.
            this.activity.timePickerDialog = TimePickerDialog.newInstance(this.activity, defaultHour, defaultMinute, true);
            this.activity.timePickerDialog.setSelectableTimes(BusinessHoursActivity.buildTimeSlots(15));
            this.activity.timePickerDialog.show(this.activity.getSupportFragmentManager(), key);
        }
    }
}
