package uk.co.torvotix.my_orders_notify.events;

/**
 * Request to move one order from its current status to a new status.
 */
public class UpdateOrderStatusEvent {

    private int mOrderId;
    private String mCurrentStatus;
    /**
     * Both statuses are stored exactly as given; nothing here checks them.
     */
    private String mNewStatus;

    public UpdateOrderStatusEvent(int orderId, String currentStatus, String newStatus) {
        mOrderId = orderId;
        mCurrentStatus = currentStatus;
        mNewStatus = newStatus;
    }

    public String getCurrentStatus() {
        return mCurrentStatus;
    }

    public String getNewStatus() {
        return mNewStatus;
    }

    public int getOrderId() {
        return mOrderId;
    }
}
