package uk.co.torvotix.my_orders_notify.events;

/**
 * Login failure event; the flag separates unauthorised replies from other errors.
 */
public class SendLoginFailedEvent {

    private boolean mUnauthorized;

    public SendLoginFailedEvent(boolean unauthorized) {
        mUnauthorized = unauthorized;
    }

    public boolean isUnauthorized() {
        return mUnauthorized;
    }
}
