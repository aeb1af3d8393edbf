/*
 * Holds the trading days that Gson reads from the trading_days field and hands them out in a new
 * list sorted Monday to Sunday. The sort key is each day's name, looked up in a fixed list of
 * weekday names.
 */
package uk.co.torvotix.my_orders_notify.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The business's trading week, as loaded from and sent back to the server. Unlike Order it is not
 * Parcelable.
 */
public class TradingDays {

    /**
     * Lowercase weekday names. A name's position here is its sort key, from 0 for monday to 6 for
     * sunday.
     */
    private static final List<String> WEEK_MON_TO_SUN = Arrays.asList(
            "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday");

    /**
     * Starts as an empty list.
     */
    @SerializedName("trading_days")
    private List<TradingDay> mTradingDays = new ArrayList<>();

    /**
     * A new list of the same days, Monday first and Sunday last, whatever order the server sent
     * them in. The days themselves are not copied. A day whose name is not a weekday goes last.
     */
    public List<TradingDay> getTradingDaysMonToSun() {

        List<TradingDay> days = new ArrayList<>();
        // A null list, such as after setTradingDays(null), gives an empty result instead of an
        // exception.
        if (mTradingDays != null) {
            days.addAll(mTradingDays);
        }
        // The sort is stable, so days with the same name keep the server's order.
        Collections.sort(days, (d1, d2) -> Integer.compare(weekdayIndex(d1), weekdayIndex(d2)));
        return days;
    }

    public void setTradingDays(List<TradingDay> tradingDays) {

        // Keeps the caller's list itself, so later changes to it show up in the next sorted
        // result.
        mTradingDays = tradingDays;
    }

    private static int weekdayIndex(TradingDay day) {

        // Lowercasing with Locale.ENGLISH keeps the match independent of the device locale. For
        // example, "Tuesday" gives 1, and a null name gives -1.
        int index = day.getDay() == null ? -1 : WEEK_MON_TO_SUN.indexOf(day.getDay().toLowerCase(Locale.ENGLISH));
        // Maps -1 to 7, the list size, which sorts after sunday's 6.
        return index == -1 ? WEEK_MON_TO_SUN.size() : index;
    }
}
