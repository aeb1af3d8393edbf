package uk.co.torvotix.my_orders_notify.events;

/**
 * Outcome of an order status change: success flag, the status involved, and the order id it
 * applies to.
 */
public class SendUpdateOrderStatusEvent {

    private boolean mSuccess;
    private String mStatus;
    private int mOrderId;

    public SendUpdateOrderStatusEvent(boolean success, String status, int orderId) {
        mSuccess = success;
        mStatus = status;
        mOrderId = orderId;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public String getStatus() {
        return mStatus;
    }

    public boolean successfull() {
        return mSuccess;
    }
}
