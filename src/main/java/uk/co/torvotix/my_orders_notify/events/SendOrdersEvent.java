package uk.co.torvotix.my_orders_notify.events;

import uk.co.torvotix.my_orders_notify.models.Orders;

/**
 * Result event for an orders fetch: the Orders payload plus the same alert-refresh, new-order and
 * order-detail flags and ids that GetOrdersEvent carries.
 */
public class SendOrdersEvent {
    private Orders mOrders;
    private boolean mRefreshAlerts;
    private int mNewOrderId;
    private boolean mShowOrderDetail;
    private int mOrderDetailOrderId;

    /**
     * Takes primitive booleans, so unlike GetOrdersEvent these flags can never be null.
     */
    public SendOrdersEvent(Orders orders, boolean refreshAlerts, int newOrderId,
                           boolean showOrderDetail, int orderDetailOrderId) {
        mOrders = orders;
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

    public Orders getOrders() {
        return mOrders;
    }

    public boolean shouldRefreshAlerts() {
        return mRefreshAlerts;
    }

    public boolean shouldShowOrderDetail() {
        return mShowOrderDetail;
    }
}
