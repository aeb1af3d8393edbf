package app.fulfilment.callbacks;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.FulfilmentTimeActivity;
import uk.co.torvotix.my_orders_notify.models.TradingDay;
import uk.co.torvotix.my_orders_notify.models.TradingDays;

/**
 * Loads the trading days into FulfilmentTimeActivity, turns on the sections whose times the days
 * carry, and checks the selected day's times. Failure and non-2xx responses offer Retry or Cancel.
 */
public class FulfilmentTradingDaysCallback implements Callback<TradingDays> {

    private final FulfilmentTimeActivity activity;

    public FulfilmentTradingDaysCallback(FulfilmentTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<TradingDays> call, Throwable t) {
        if (t.getLocalizedMessage() != null) {
            Log.e("MyOrders", t.getLocalizedMessage());
        }
        activity.showFetchFailure();
    }

    @Override
    public void onResponse(Call<TradingDays> call, Response<TradingDays> response) {
        TradingDays tradingDays = response.body();
        if (!response.isSuccessful() || tradingDays == null) {
            activity.showFetchFailure();
            return;
        }
        activity.tradingDays = tradingDays.getTradingDaysMonToSun();
        // A section is on only when every day has its time, since selectDay parses each day's
        // time. Delivery is off with Stuart, as on the orders screen.
        activity.collectionEnabled = allHaveTime(activity.tradingDays, 0);
        activity.deliveryEnabled = !activity.deliveryByStuart && allHaveTime(activity.tradingDays, 1);
        activity.quickCollectEnabled = allHaveTime(activity.tradingDays, 2);
        activity.collectionTimesLayout.setVisibility(activity.collectionEnabled ? View.VISIBLE : View.GONE);
        activity.deliveryTimesLayout.setVisibility(activity.deliveryEnabled ? View.VISIBLE : View.GONE);
        activity.quickCollectTimesLayout.setVisibility(activity.quickCollectEnabled ? View.VISIBLE : View.GONE);
        activity.selectDay(activity.selectedDayIndex);
        activity.showProgress(false);
    }

    /**
     * section 0 is the collection time, 1 the delivery time, 2 the quick collect time. An empty
     * list has no times.
     */
    private static boolean allHaveTime(List<TradingDay> days, int section) {
        if (days.isEmpty()) {
            return false;
        }
        for (TradingDay day : days) {
            String time = section == 0 ? day.getCollectionFulfilmentTime()
                    : (section == 1 ? day.getDeliveryFulfilmentTime() : day.getQuickCollectTime());
            if (TextUtils.isEmpty(time)) {
                return false;
            }
        }
        return true;
    }
}
