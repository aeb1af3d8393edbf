package app.fulfilment.callbacks;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Objects;

import api.ApiCall;
import api.ApiCallback;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;
import uk.co.torvotix.my_orders_notify.DinnerClosingTimeListener;
import uk.co.torvotix.my_orders_notify.DinnerOpeningTimeListener;
import uk.co.torvotix.my_orders_notify.LunchClosingTimeListener;
import uk.co.torvotix.my_orders_notify.LunchOpeningTimeListener;
import uk.co.torvotix.my_orders_notify.models.TradingDay;
import uk.co.torvotix.my_orders_notify.models.TradingDays;

/**
 * Loads trading days into BusinessHoursActivity, fills missing times with defaults, keeps an
 * editable copy, and wires up the per-day controls.
 */
public class TradingDaysCallback implements ApiCallback<TradingDays> {

    private final BusinessHoursActivity activity;

    public TradingDaysCallback(BusinessHoursActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(ApiCall<TradingDays> call, Throwable t) {
        // Failure only shows the load error; the progress and content views are left as they are.
        BusinessHoursActivity.showLoadError(activity);
        if (t.getLocalizedMessage() != null) {
            Log.e("MyOrders", t.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(ApiCall<TradingDays> call, Response<TradingDays> response) {
        if (response.isSuccessful()) {
            // Content is shown before the body is checked, so a null body leaves the form without
            // listeners.
            activity.progressView.setVisibility(View.GONE);
            activity.contentView.setVisibility(View.VISIBLE);
            TradingDays tradingDays = response.body();
            Objects.requireNonNull(activity);
            if (tradingDays != null) {
                // The order of this list defines day i for every control array below.
                activity.tradingDays = tradingDays.getTradingDaysMonToSun();
                for (TradingDay day : activity.tradingDays) {
                    // Empty times default to 9:00–14:00 for lunch and 17:00–22:00 for dinner,
                    // before anything is copied or displayed.
                    if (TextUtils.isEmpty(day.getLunchOpeningTime())) {
                        day.setLunchOpeningTime("9:00");
                    }
                    if (TextUtils.isEmpty(day.getLunchClosingTime())) {
                        day.setLunchClosingTime("14:00");
                    }
                    if (TextUtils.isEmpty(day.getDinnerOpeningTime())) {
                        day.setDinnerOpeningTime("17:00");
                    }
                    if (TextUtils.isEmpty(day.getDinnerClosingTime())) {
                        day.setDinnerClosingTime("22:00");
                    }
                }
                // Rebuilt on every load, so unsaved edits are dropped; edits go to the clones,
                // leaving tradingDays with the loaded values.
                activity.editableDays = new ArrayList<>(activity.tradingDays.size());
                for (TradingDay day : activity.tradingDays) {
                    activity.editableDays.add(day.clone());
                }
                // Listeners are attached after the refresh and replace any attached by an earlier
                // load.
                activity.refreshDisplay();
                // Index i must stay within editableDays, since the listener looks the day up by
                // it.
                for (int i = 0; i < activity.lunchOpenSwitches.length; i++) {
                    activity.lunchOpenSwitches[i].setOnCheckedChangeListener(
                            new LunchOpenCheckListener(activity, i));
                }
                for (int i = 0; i < activity.lunchOpeningEdits.length; i++) {
                    // The tag must be a String naming the day, or the cast throws.
                    String day = (String) activity.lunchOpeningEdits[i].getTag();
                    activity.lunchOpeningEdits[i].setOnClickListener(new LunchOpeningTimeListener(activity, i, day));
                    // Times change only through the click listener; text selection and long-click
                    // are turned off.
                    activity.lunchOpeningEdits[i].setCustomSelectionActionModeCallback(new LunchOpeningSelectionBlocker(activity));
                    activity.lunchOpeningEdits[i].setLongClickable(false);
                    activity.lunchOpeningEdits[i].setTextIsSelectable(false);
                }
                for (int i = 0; i < activity.lunchClosingEdits.length; i++) {
                    String day = (String) activity.lunchClosingEdits[i].getTag();
                    activity.lunchClosingEdits[i].setOnClickListener(new LunchClosingTimeListener(activity, i, day));
                    activity.lunchClosingEdits[i].setCustomSelectionActionModeCallback(new LunchClosingSelectionBlocker(activity));
                    activity.lunchClosingEdits[i].setLongClickable(false);
                    activity.lunchClosingEdits[i].setTextIsSelectable(false);
                }
                for (int i = 0; i < activity.dinnerOpenSwitches.length; i++) {
                    activity.dinnerOpenSwitches[i].setOnCheckedChangeListener(
                            new DinnerOpenCheckListener(activity, i));
                }
                for (int i = 0; i < activity.dinnerOpeningEdits.length; i++) {
                    String day = (String) activity.dinnerOpeningEdits[i].getTag();
                    activity.dinnerOpeningEdits[i].setOnClickListener(new DinnerOpeningTimeListener(activity, i, day));
                    activity.dinnerOpeningEdits[i].setCustomSelectionActionModeCallback(new DinnerOpeningSelectionBlocker(activity));
                    activity.dinnerOpeningEdits[i].setLongClickable(false);
                    activity.dinnerOpeningEdits[i].setTextIsSelectable(false);
                }
                for (int i = 0; i < activity.dinnerClosingEdits.length; i++) {
                    String day = (String) activity.dinnerClosingEdits[i].getTag();
                    activity.dinnerClosingEdits[i].setOnClickListener(new DinnerClosingTimeListener(activity, i, day));
                    activity.dinnerClosingEdits[i].setCustomSelectionActionModeCallback(new DinnerClosingSelectionBlocker(activity));
                    activity.dinnerClosingEdits[i].setLongClickable(false);
                    activity.dinnerClosingEdits[i].setTextIsSelectable(false);
                }
            }
        } else {
            // Non-2xx responses show the same load error as a network failure.
            BusinessHoursActivity.showLoadError(activity);
        }
    }
}
