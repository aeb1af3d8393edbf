/*
 * Loads the week's trading days into BusinessHoursActivity and prepares the editing screen. On a
 * 2xx reply it swaps the spinner for the scroll view and stores the days as originalDays, with
 * default times filled into blank fields. It then copies them into editedDays, redraws the time
 * fields and attaches listeners to each switch and time input by its position. A network failure
 * or non-2xx reply shows the fetch-times error instead. BusinessHoursSaveCallback and
 * TradingDaysRefreshClickListener both start a new load with this callback.
 */
package app.fulfilment.callbacks;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.BusinessHoursActivity;
import uk.co.torvotix.my_orders_notify.DinnerClosingTimeListener;
import uk.co.torvotix.my_orders_notify.DinnerOpeningTimeListener;
import uk.co.torvotix.my_orders_notify.LunchClosingTimeListener;
import uk.co.torvotix.my_orders_notify.LunchOpeningTimeListener;
import uk.co.torvotix.my_orders_notify.models.TradingDay;
import uk.co.torvotix.my_orders_notify.models.TradingDays;

public class TradingDaysCallback implements Callback<TradingDays> {

    private final BusinessHoursActivity activity;

    public TradingDaysCallback(BusinessHoursActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<TradingDays> call, Throwable t) {
        // The error is shown before the log call, which is skipped when the message is null.
        BusinessHoursActivity.showFetchTimesError(activity);
        if (t.getLocalizedMessage() != null) {
            Log.e("MyOrders", t.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call<TradingDays> call, Response<TradingDays> response) {
        if (response.isSuccessful()) {
            // The spinner is hidden and the scroll view shown as soon as the reply is 2xx, even if
            // the body then turns out to be null and nothing is filled in.
            activity.loadingProgress.setVisibility(View.GONE);
            activity.businessHoursScrollView.setVisibility(View.VISIBLE);
            TradingDays tradingDays = response.body();
            if (tradingDays != null) {
                activity.originalDays = tradingDays.getTradingDaysMonToSun();
                // Defaults are written into originalDays before cloning, so both lists start with
                // the same filled-in times.
                for (TradingDay day : activity.originalDays) {
                    // TextUtils.isEmpty treats null and "" alike, so a day whose lunch opening
                    // comes back as either gets "9:00"; times already set are kept.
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
                // leaving originalDays with the loaded values.
                activity.editedDays = new ArrayList<>(activity.originalDays.size());
                for (TradingDay day : activity.originalDays) {
                    activity.editedDays.add(day.clone());
                }
                activity.refreshTimeFields();
                // Index i must stay within editedDays, since the listener looks the day up by
                // it.
                for (int i = 0; i < activity.lunchOpenSwitches.length; i++) {
                    // Switch i toggles lunch opening on editedDays entry i, so the switch array
                    // and the day list must list the days in the same order.
                    activity.lunchOpenSwitches[i].setOnCheckedChangeListener(
                            new LunchOpenCheckListener(activity, i));
                }
                // Listeners are set again on every load; each view keeps one click listener, so a
                // reload replaces the old one rather than adding another.
                for (int i = 0; i < activity.lunchOpeningInputs.length; i++) {
                    // The view's tag must be a String, which is passed to the time listener along
                    // with index i; any other tag type fails the cast.
                    String day = (String) activity.lunchOpeningInputs[i].getTag();
                    activity.lunchOpeningInputs[i].setOnClickListener(new LunchOpeningTimeListener(activity, i, day));
                    // With SelectionBlocker as the selection callback, and with long-click and
                    // text selection turned off, the input acts only as a tap target for its time
                    // listener.
                    activity.lunchOpeningInputs[i].setCustomSelectionActionModeCallback(new SelectionBlocker(activity));
                    activity.lunchOpeningInputs[i].setLongClickable(false);
                    activity.lunchOpeningInputs[i].setTextIsSelectable(false);
                }
                // The lunch closing, dinner opening and dinner closing inputs follow the same
                // pattern, each keyed by its own array position.
                for (int i = 0; i < activity.lunchClosingInputs.length; i++) {
                    String day = (String) activity.lunchClosingInputs[i].getTag();
                    activity.lunchClosingInputs[i].setOnClickListener(new LunchClosingTimeListener(activity, i, day));
                    activity.lunchClosingInputs[i].setCustomSelectionActionModeCallback(new SelectionBlocker(activity));
                    activity.lunchClosingInputs[i].setLongClickable(false);
                    activity.lunchClosingInputs[i].setTextIsSelectable(false);
                }
                for (int i = 0; i < activity.dinnerOpenSwitches.length; i++) {
                    // Dinner switches get a DinnerToggleListener with the same index pairing as
                    // the lunch switches.
                    activity.dinnerOpenSwitches[i].setOnCheckedChangeListener(
                            new DinnerToggleListener(activity, i));
                }
                for (int i = 0; i < activity.dinnerOpeningInputs.length; i++) {
                    String day = (String) activity.dinnerOpeningInputs[i].getTag();
                    activity.dinnerOpeningInputs[i].setOnClickListener(new DinnerOpeningTimeListener(activity, i, day));
                    activity.dinnerOpeningInputs[i].setCustomSelectionActionModeCallback(new SelectionBlocker(activity));
                    activity.dinnerOpeningInputs[i].setLongClickable(false);
                    activity.dinnerOpeningInputs[i].setTextIsSelectable(false);
                }
                for (int i = 0; i < activity.dinnerClosingInputs.length; i++) {
                    String day = (String) activity.dinnerClosingInputs[i].getTag();
                    activity.dinnerClosingInputs[i].setOnClickListener(new DinnerClosingTimeListener(activity, i, day));
                    activity.dinnerClosingInputs[i].setCustomSelectionActionModeCallback(new SelectionBlocker(activity));
                    activity.dinnerClosingInputs[i].setLongClickable(false);
                    activity.dinnerClosingInputs[i].setTextIsSelectable(false);
                }
            }
        } else {
            // A non-2xx reply leaves the spinner and scroll view as they were and shows the same
            // error as a network failure.
            BusinessHoursActivity.showFetchTimesError(activity);
        }
    }
}
