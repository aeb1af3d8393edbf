package uk.co.torvotix.my_orders_notify.events;

/**
 * Request event that holds the trading status string to be set.
 */
public class UpdateTradingStatusEvent {

    private String mStatus;

    public UpdateTradingStatusEvent(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }
}
