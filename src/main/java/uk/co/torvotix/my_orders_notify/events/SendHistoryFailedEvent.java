package uk.co.torvotix.my_orders_notify.events;

/**
 * History-fetch failure event; the flag separates unauthorised replies from other errors.
 */
public class SendHistoryFailedEvent {

    private boolean mUnauthorized;

    public SendHistoryFailedEvent(boolean unauthorized) {
        mUnauthorized = unauthorized;
    }

    public boolean isUnauthorized() {
        return mUnauthorized;
    }
}
