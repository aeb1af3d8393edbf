package uk.co.torvotix.my_orders_notify.events;

/**
 * Request to load orders that carries whether to refresh alerts, a new order id, and whether to
 * open detail for a given order id.
 */
public class GetOrdersEvent {

    /**
     * Boxed Booleans may be null, and a caller unboxing them would then throw
     * NullPointerException.
     */
    private final Boolean mRefreshAlerts;
    private final int mNewOrderId;
    private final Boolean mShowOrderDetail;
    private final int mOrderDetailOrderId;

    public GetOrdersEvent(Boolean refreshAlerts, int newOrderId, Boolean showOrderDetail,
                          int orderDetailOrderId) {
        mRefreshAlerts = refreshAlerts;
        mNewOrderId = newOrderId;
        mShowOrderDetail = showOrderDetail;
        mOrderDetailOrderId = orderDetailOrderId;
    }

    public int getNewOrderId() {
        return mNewOrderId;
    }

    public int getOrderDetailOrderId() {
        return mOrderDetailOrderId;
    }

    public Boolean shouldRefreshAlerts() {
        return mRefreshAlerts;
    }

    public Boolean shouldShowOrderDetail() {
        return mShowOrderDetail;
    }
}
