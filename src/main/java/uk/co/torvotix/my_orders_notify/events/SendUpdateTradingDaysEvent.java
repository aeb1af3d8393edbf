package uk.co.torvotix.my_orders_notify.events;

import uk.co.torvotix.my_orders_notify.models.TradingDays;

/**
 * Outcome of a trading-day update: success flag, the selected day index, and the TradingDays
 * returned.
 */
public class SendUpdateTradingDaysEvent {

    private boolean mSuccessfull;
    /**
     * Kept alongside the result so a subscriber knows which day was being edited.
     */
    private int mSelectedDayIndex;
    private TradingDays mTradingDays;

    public SendUpdateTradingDaysEvent(boolean successFull, int selectedDayIndex,
                                      TradingDays tradingDays) {
        mSuccessfull = successFull;
        mSelectedDayIndex = selectedDayIndex;
        mTradingDays = tradingDays;
    }

    public int getSelectedDayIndex() {
        return mSelectedDayIndex;
    }

    public TradingDays getTradingDays() {
        return mTradingDays;
    }

    public boolean successfull() {
        return mSuccessfull;
    }
}
