package uk.co.torvotix.my_orders_notify.events;

/**
 * Request to change one trading day's collection, delivery and quick-collect times. It also
 * carries the selected day index, which SendUpdateTradingDaysEvent carries back in its result.
 */
public class UpdateTradingDaysEvent {

    /**
     * Identifies the trading day record itself; the selected day index is a separate value.
     */
    private int mTradingDayId;
    private String mCollectionFulfilmentTime;
    private String mDeliveryFulfilemntTime;
    /**
     * Exposed by getQuickCollectTime; the time strings are passed through unvalidated.
     */
    private String mQuickCollectTime;
    private int mSelectedDayIndex;

    public UpdateTradingDaysEvent(int tradingDayId, String collectionFulfilmentTime,
                                  String deliveryFulfilmentTime, String quickCollectionTime,
                                  int selectedDayIndex) {
        mTradingDayId = tradingDayId;
        mCollectionFulfilmentTime = collectionFulfilmentTime;
        mDeliveryFulfilemntTime = deliveryFulfilmentTime;
        mQuickCollectTime = quickCollectionTime;
        mSelectedDayIndex = selectedDayIndex;
    }

    public String getCollectionFulfilmentTime() {
        return mCollectionFulfilmentTime;
    }

    public String getDeliveryFulfilmentTime() {
        return mDeliveryFulfilemntTime;
    }

    public String getQuickCollectTime() {
        return mQuickCollectTime;
    }

    public int getSelectedDayIndex() {
        return mSelectedDayIndex;
    }

    public int getTradingDayId() {
        return mTradingDayId;
    }
}
