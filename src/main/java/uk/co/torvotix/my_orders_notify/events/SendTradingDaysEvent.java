package uk.co.torvotix.my_orders_notify.events;

import uk.co.torvotix.my_orders_notify.models.TradingDays;

/**
 * Event that carries fetched TradingDays to its subscribers.
 */
public class SendTradingDaysEvent {

    private TradingDays mTradingDays;

    public SendTradingDaysEvent(TradingDays tradingDays) {
        mTradingDays = tradingDays;
    }

    public TradingDays getTradingDays() {
        return mTradingDays;
    }
}
