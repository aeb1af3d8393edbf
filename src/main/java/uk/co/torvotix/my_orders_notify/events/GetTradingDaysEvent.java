package uk.co.torvotix.my_orders_notify.events;

/**
 * Field-less marker event that signals a request for trading days.
 */
public class GetTradingDaysEvent {

    public GetTradingDaysEvent() { }
}
