/*
 * Dialog button handler that closes the business-hours screen: whatever button is pressed, it
 * returns RESULT_OK with a businessHoursUpdated extra holding the activity's changed value, then
 * finishes the activity.
 */
package app.fulfilment.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;

public class BusinessHoursDoneListener implements DialogInterface.OnClickListener {

    public final BusinessHoursActivity activity;

    public BusinessHoursDoneListener(BusinessHoursActivity ctx) {

        activity = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {

        Intent businessHoursUpdateData = new Intent();
        businessHoursUpdateData.putExtra("businessHoursUpdated", activity.changed);
        activity.setResult(Activity.RESULT_OK, businessHoursUpdateData);
        activity.finish();
    }
}
