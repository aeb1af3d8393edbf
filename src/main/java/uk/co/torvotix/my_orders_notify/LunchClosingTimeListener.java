/*
 * Opens a 24-hour time picker for one day's lunch closing time, but only when that day in the
 * activity's editedDays list is open for lunch. The dialog starts at the day's stored "H:MM"
 * closing time, falling back to 14:00 when none is stored. The activity is passed as the dialog's
 * listener, so the activity handles the time the user picks.
 */
package uk.co.torvotix.my_orders_notify;

import android.view.View;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class LunchClosingTimeListener implements View.OnClickListener {
    public final BusinessHoursActivity activity;
    public final int position;
    public final String key;
    public LunchClosingTimeListener(BusinessHoursActivity activity, int position, String key) {
        this.activity = activity;
        this.position = position;
        this.key = key;
    }
    @Override
    public void onClick(View v) {
        // Only deal with this event if open for lunch:
        if(this.activity.editedDays.get(this.position).openForLunch()) {
            String lunchClosingTimeStr = null;
            if (this.activity.editedDays.get(this.position).openForLunch())
                lunchClosingTimeStr = this.activity.editedDays.get(this.position).getLunchClosingTime();

            BusinessHoursActivity.Time closingTime = null;
            int defaultHour = 14;
            int defaultMinute = 0;

            if (lunchClosingTimeStr != null) {
                // Because we have an input in format 12:34 we will split on the colon:
                String[] closingTimeArr = lunchClosingTimeStr.split(":");
                // A stored "14:30" splits on the colon into "14" and "30", so the picker opens at
                // 14:30; trim tolerates spaces around either number.
                int closingTimeHour      = Integer.parseInt(closingTimeArr[0].trim());
                int closingTimeMinute    = Integer.parseInt(closingTimeArr[1].trim());
                closingTime = new BusinessHoursActivity.Time(closingTimeHour, closingTimeMinute);
                defaultHour = closingTime.hour;
                defaultMinute = closingTime.minute;
            }

            // This overwrites activity.timePickerDialog with the new dialog; it is shown under the
            // tag key, with choices limited to the slots from buildTimeSlots(15).
            this.activity.timePickerDialog = TimePickerDialog.newInstance(this.activity, defaultHour, defaultMinute, true);
            this.activity.timePickerDialog.setSelectableTimes(BusinessHoursActivity.buildTimeSlots(15));
            this.activity.timePickerDialog.show(this.activity.getSupportFragmentManager(), key);
        }
    }
}
