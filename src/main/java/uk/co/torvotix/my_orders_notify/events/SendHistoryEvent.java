package uk.co.torvotix.my_orders_notify.events;

import uk.co.torvotix.my_orders_notify.models.Orders;

/**
 * Event that carries a fetched Orders history payload to its subscribers.
 */
public class SendHistoryEvent {
    private Orders mOrders;

    public SendHistoryEvent(Orders orders) {
        mOrders = orders;
    }

    public Orders getOrders() {
        return mOrders;
    }
}
