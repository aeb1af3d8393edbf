package uk.co.torvotix.my_orders_notify.events;

/**
 * Field-less marker event that signals a trading-status update.
 */
public class SendUpdateTradingStatusEvent {

    public SendUpdateTradingStatusEvent() {}
}
