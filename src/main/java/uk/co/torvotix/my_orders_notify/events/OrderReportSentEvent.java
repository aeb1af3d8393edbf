package uk.co.torvotix.my_orders_notify.events;

/**
 * Result event that reports whether sending the order report succeeded.
 */
public class OrderReportSentEvent {

    private boolean mSuccess;

    public OrderReportSentEvent(boolean success) {
        mSuccess = success;
    }

    public boolean successful() {
        return mSuccess;
    }
}
