/*
 * Dialog button listener that cancels the dialog when clicked, running any cancel listener the
 * dialog has before it is dismissed.
 */
package app.fulfilment.callbacks;

import android.content.DialogInterface;

import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;

public class DismissDialogClickListener implements DialogInterface.OnClickListener {

    public DismissDialogClickListener(BusinessHoursActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
