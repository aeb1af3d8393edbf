package uk.co.torvotix.my_orders_notify.events;

/**
 * Field-less marker event that signals a failed trading-days fetch.
 */
public class SendTradingDaysFailedEvent {
    public SendTradingDaysFailedEvent() {}
}
