/*
 * Dialog button listener that does nothing on click; an AlertDialog button still closes its dialog
 * afterwards.
 */
package app.fulfilment.callbacks;

import android.content.DialogInterface;

import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public NoOpDialogClickListener(BusinessHoursActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
