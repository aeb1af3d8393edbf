package uk.co.torvotix.my_orders_notify.models;

import com.google.gson.annotations.SerializedName;

/**
 * One day of the business's week: its fulfilment times and its lunch and dinner sessions. Times
 * stay strings as the server sends them ("H:MM" durations for the fulfilment times, e.g. "00:45",
 * a "from-to" minute range for quick collect, e.g. "10-15", and clock times for the sessions).
 */
public class TradingDay implements Cloneable {

    @SerializedName("id")
    private int mId;

    /**
     * The weekday's English name, e.g. "monday"; compared case-insensitively.
     */
    @SerializedName("day")
    private String mDay;

    @SerializedName("collection_fulfilment_time")
    private String mCollectionFulfilmentTime;

    @SerializedName("delivery_fulfilment_time")
    private String mDeliveryFulfilmentTime;

    @SerializedName("beat_the_queue_fulfilment_time")
    private String mQuickCollectTime;

    @SerializedName("open_for_lunch")
    private boolean mOpenForLunch;

    @SerializedName("lunch_opening_time")
    private String mLunchOpeningTime;

    @SerializedName("lunch_closing_time")
    private String mLunchClosingTime;

    @SerializedName("open_for_dinner")
    private boolean mOpenForDinner;

    @SerializedName("dinner_opening_time")
    private String mDinnerOpeningTime;

    @SerializedName("dinner_closing_time")
    private String mDinnerClosingTime;

    /**
     * Every field is a primitive or an immutable string, so the shallow copy is independent of the
     * original: editing the copy never changes the loaded day.
     */
    @Override
    public TradingDay clone() {

        try {
            return (TradingDay) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public String getCollectionFulfilmentTime() {

        return mCollectionFulfilmentTime;
    }

    public String getDay() {

        return mDay;
    }

    public String getDeliveryFulfilmentTime() {

        return mDeliveryFulfilmentTime;
    }

    public String getDinnerClosingTime() {

        return mDinnerClosingTime;
    }

    public String getDinnerOpeningTime() {

        return mDinnerOpeningTime;
    }

    public int getId() {

        return mId;
    }

    public String getLunchClosingTime() {

        return mLunchClosingTime;
    }

    public String getLunchOpeningTime() {

        return mLunchOpeningTime;
    }

    /**
     * The server calls this time "beat_the_queue_fulfilment_time".
     */
    public String getQuickCollectTime() {

        return mQuickCollectTime;
    }

    public boolean openForDinner() {

        return mOpenForDinner;
    }

    public boolean openForLunch() {

        return mOpenForLunch;
    }

    public void setDinnerClosingTime(String dinnerClosingTime) {

        mDinnerClosingTime = dinnerClosingTime;
    }

    public void setDinnerOpeningTime(String dinnerOpeningTime) {

        mDinnerOpeningTime = dinnerOpeningTime;
    }

    public void setLunchClosingTime(String lunchClosingTime) {

        mLunchClosingTime = lunchClosingTime;
    }

    public void setLunchOpeningTime(String lunchOpeningTime) {

        mLunchOpeningTime = lunchOpeningTime;
    }

    public void setOpenForDinner(boolean openForDinner) {

        mOpenForDinner = openForDinner;
    }

    public void setOpenForLunch(boolean openForLunch) {

        mOpenForLunch = openForLunch;
    }
}
