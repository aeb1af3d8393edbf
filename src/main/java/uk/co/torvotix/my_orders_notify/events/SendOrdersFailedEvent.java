package uk.co.torvotix.my_orders_notify.events;

/**
 * Orders-fetch failure event that carries whether the cause was unauthorised and whether alerts
 * should refresh.
 */
public class SendOrdersFailedEvent {

    private boolean mUnauthorized;
    /**
     * Always set from a primitive, so unboxing in shouldRefreshAlerts never meets null.
     */
    private Boolean mRefreshAlerts;

    public SendOrdersFailedEvent(boolean unauthorized, boolean refreshAlerts) {
        mUnauthorized = unauthorized;
        mRefreshAlerts = refreshAlerts;
    }

    public boolean isUnauthorized() {
        return mUnauthorized;
    }

    public boolean shouldRefreshAlerts() {
        return mRefreshAlerts;
    }
}
