/*
 * Dialog button listener whose effect depends on an action code; the three shared instances carry
 * codes 0, 1 and 2.
 */
package app.fulfilment.callbacks;

import android.content.DialogInterface;

public final class DialogActionClickListener implements DialogInterface.OnClickListener {

    public static final DialogActionClickListener FULFILMENT_TIME =
            new DialogActionClickListener(0);
    public static final DialogActionClickListener HISTORIC_ORDER_DETAIL =
            new DialogActionClickListener(1);
    public static final DialogActionClickListener ORDER_DETAIL =
            new DialogActionClickListener(2);
    private final int action;

    public DialogActionClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only action 0 cancels the dialog; codes 1, 2 and any other value match no case, so the
        // click does nothing here.
        switch (action) {
            case 0:
                dialog.cancel();
                break;
        }
    }
}
