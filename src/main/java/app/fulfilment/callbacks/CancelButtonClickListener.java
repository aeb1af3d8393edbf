/*
 * Dialog button listener that cancels the dialog it is attached to; the shared instances
 * FULFILMENT_TIME, GENERIC, HISTORY and ORDERS carry actions 0 to 3.
 */
package app.fulfilment.callbacks;

import android.content.DialogInterface;

///Listener that cancels the dialog
public final class CancelButtonClickListener implements DialogInterface.OnClickListener {

    public static final CancelButtonClickListener FULFILMENT_TIME =
            new CancelButtonClickListener(0);
    public static final CancelButtonClickListener GENERIC =
            new CancelButtonClickListener(1);
    public static final CancelButtonClickListener HISTORY =
            new CancelButtonClickListener(2);
    public static final CancelButtonClickListener ORDERS =
            new CancelButtonClickListener(3);
    private final int action;

    public CancelButtonClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every action, including values outside 0 to 3, takes a branch that calls cancel, which,
        // unlike dismiss, also runs any cancel listener set on the dialog.
        switch (action) {
            case 0:
                dialog.cancel();
                break;
            case 1:
                dialog.cancel();
                break;
            case 2:
                dialog.cancel();
                break;
            default:
                dialog.cancel();
        }
    }
}
