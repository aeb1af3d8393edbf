/*
 * Shows and edits per-weekday order fulfilment times for collection, delivery and quick collect,
 * picked with radio buttons. onCreate sets up a weekday spinner and the maps from times to button
 * ids, then requests the trading days. selectDay reads tradingDays and the three enabled flags,
 * loads the chosen day's times as a baseline and checks the matching buttons. updateApplyButton
 * compares the checked buttons with that baseline and sets hasUnsavedChanges, which decides
 * whether a day change or exit asks for confirmation first. An inactivity timer runs while the
 * activity is visible and restarts on each user interaction.
 */
package uk.co.torvotix.my_orders_notify;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.fulfilment.callbacks.ApplyClickListener;
import app.fulfilment.callbacks.InactivityTimer;
import app.fulfilment.callbacks.CancelButtonClickListener;
import app.fulfilment.callbacks.DayChangeConfirmListener;
import app.fulfilment.callbacks.DialogActionClickListener;
import app.fulfilment.callbacks.MultiActionClickListener;
import app.fulfilment.callbacks.RadioCheckedListener;
import app.fulfilment.callbacks.FulfilmentTradingDaysCallback;
import app.fulfilment.callbacks.UiUpdateRunnable;

import uk.co.torvotix.my_orders_notify.api.MyOrdersAPIClient;
import uk.co.torvotix.my_orders_notify.models.TradingDay;

/**
 * All state is in public fields, and each listener, callback and timer below is constructed with a
 * reference to this activity.
 */
public class FulfilmentTimeActivity extends AppCompatActivity {

    /**
     * Collection times span two groups: selectDay checks times over 90 minutes in the second group
     * and the rest in the first, clearing the other group, so at most one button in the pair is
     * checked.
     */
    public RadioGroup collectionRadioGroup1;
    public RadioGroup collectionRadioGroup2;

    public RadioGroup deliveryRadioGroup1;
    public RadioGroup deliveryRadioGroup2;

    public RadioGroup quickCollectRadioGroup;

    /**
     * Set by selectDay from the matching trading day; when several kinds are enabled, each
     * overwrites it with the same day's id.
     */
    public int tradingDayId;
    public boolean firstRun = true;
    // The spinner reports its initial selection once; that first call is skipped.
    public boolean ignoreNextSelection = true;
    /**
     * Set and cleared by updateApplyButton, and cleared after a successful update; while true,
     * changing day or leaving shows a confirmation dialog instead of acting at once.
     */
    public boolean hasUnsavedChanges = false;
    /**
     * These three hold the selected day's times as loaded by selectDay and are the baseline that
     * updateApplyButton compares against.
     */
    public String collectionTime;
    public String deliveryTime;
    public String quickCollectTime;
    /**
     * Reset to null on every updateApplyButton call, then filled from the tag of each enabled
     * kind's checked button.
     */
    public String selectedCollectionTime;
    public String selectedDeliveryTime;
    public String selectedQuickCollectTime;
    /**
     * Spinner position: 0 for Monday through 6 for Sunday, matching dayNames.
     */
    public int selectedDayIndex;
    /**
     * Read once from the intent and kept across recreation through onSaveInstanceState; when true,
     * the collection section gets a different title.
     */
    public boolean deliveryByStuart;
    public Button applyButton;
    public List<TradingDay> tradingDays;
    /**
     * selectDay and updateApplyButton skip each kind whose flag is false, so these must be set
     * before either runs.
     */
    public boolean deliveryEnabled, collectionEnabled, quickCollectEnabled;

    public LinearLayout collectionTimesLayout, deliveryTimesLayout, quickCollectTimesLayout;
    public ProgressBar loadingProgress;

    /**
     * Lower-case day names by spinner index; selectDay compares them with TradingDay.getDay
     * ignoring case.
     */
    public final SparseArray<String> dayNames = new SparseArray<>();
    public static final int NO_SELECTION = 0;
    /**
     * Keys are total minutes, so two hours is 120; SparseIntArray.get returns 0 for a key that is
     * not present.
     */
    public final SparseIntArray collectionMinutesToId = new SparseIntArray();
    public final SparseIntArray deliveryMinutesToId = new SparseIntArray();
    /**
     * Keyed by the range text exactly as getQuickCollectTime returns it, not by minutes.
     */
    public final Map<String, Integer> quickCollectTimeToId = new HashMap<>();
    public boolean firstLoad = true;

    public MyOrdersAPIClient apiClient;
    public InactivityTimer inactivityTimer;
    public boolean fulfilmentTimesUpdated;

    /**
     * Goes through runOnUiThread, so network callbacks on other threads can call it; mode 0 is
     * passed to show and mode 1 to hide.
     */
    public final void showProgress(boolean show) {
        if (show) {
            runOnUiThread(new UiUpdateRunnable(this, 0));
        } else {
            runOnUiThread(new UiUpdateRunnable(this, 1));
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through handleExit so the unsaved-changes check also applies to the back button.
        handleExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fulfilment_time);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the saved value wins over the intent extra.
        if (savedInstanceState != null) {
            deliveryByStuart = savedInstanceState.getBoolean("deliveryByStuart");
        } else {
            deliveryByStuart = getIntent().getBooleanExtra("deliveryByStuart", false);
        }

        apiClient = new MyOrdersAPIClient(this);

        fulfilmentTimesUpdated = false;

        Spinner daySpinner = findViewById(R.id.day_spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.weekday_array,
                R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(spinnerAdapter);
        // DAY_OF_WEEK runs from Sunday (1) to Saturday (7).
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // Calendar weeks start on Sunday, the spinner's list starts on Monday.
        if (currentDay == Calendar.SUNDAY) {
            currentDay = 6;
        } else {
            // Monday (2) becomes 0 and Saturday (7) becomes 5; Sunday (1) would give -1, so the
            // branch above maps it to 6.
            currentDay = currentDay - 2;
        }

        selectedDayIndex = currentDay;
        // Selection is set before the listener is attached; the listener's first report is dropped
        // by ignoreNextSelection.
        daySpinner.setSelection(currentDay);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (ignoreNextSelection) {
                    ignoreNextSelection = false;
                    return;
                }

                // Reselecting the current day does nothing.
                if (selectedDayIndex != i) {
                    if (hasUnsavedChanges) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FulfilmentTimeActivity.this);
                        builder.setTitle("Apply Changes?");
                        builder.setMessage("You have changes that you have not yet applied.\n\nDo you want to continue?");
                        builder.setCancelable(true);
                        // The listener receives the new index i; selectedDayIndex is not changed
                        // on this path.
                        builder.setPositiveButton("Ok", new DayChangeConfirmListener(FulfilmentTimeActivity.this, i));
                        builder.setNegativeButton("Cancel", CancelButtonClickListener.GENERIC);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // selectDay runs before selectedDayIndex is updated, and it needs
                        // tradingDays from the fetch to be loaded.
                        selectDay(i);
                        selectedDayIndex = i;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        dayNames.put(0, "monday");
        dayNames.put(1, "tuesday");
        dayNames.put(2, "wednesday");
        dayNames.put(3, "thursday");
        dayNames.put(4, "friday");
        dayNames.put(5, "saturday");
        dayNames.put(6, "sunday");

        collectionTimesLayout = findViewById(R.id.collection_fulfilment_times);
        deliveryTimesLayout = findViewById(R.id.delivery_fulfilment_times);
        quickCollectTimesLayout = findViewById(R.id.quick_collect_times);

        if (deliveryByStuart) {
            TextView collectionTimesTitleText = findViewById(R.id.collection_fulfilment_times_title_text);
            collectionTimesTitleText.setText(R.string.stuart_collection_time);
        }

        loadingProgress = findViewById(R.id.loadingProgress);
        collectionRadioGroup1 = findViewById(R.id.radioCollection1);
        collectionRadioGroup2 = findViewById(R.id.radioCollection2);

        applyButton = findViewById(R.id.apply_button);
        applyButton.setOnClickListener(new ApplyClickListener(this));

        deliveryRadioGroup1 = findViewById(R.id.radioDelivery1);
        deliveryRadioGroup2 = findViewById(R.id.radioDelivery2);

        quickCollectRadioGroup = findViewById(R.id.radioQuickCollect);

        // Each minute key must equal a possible server time converted to minutes, or selectDay's
        // lookup returns 0.
        collectionMinutesToId.put(20, R.id.radioCollection20);
        collectionMinutesToId.put(30, R.id.radioCollection30);
        collectionMinutesToId.put(45, R.id.radioCollection45);
        collectionMinutesToId.put(60, R.id.radioCollection60);
        collectionMinutesToId.put(75, R.id.radioCollection75);
        collectionMinutesToId.put(90, R.id.radioCollection90);
        collectionMinutesToId.put(120, R.id.radioCollection120);
        collectionMinutesToId.put(150, R.id.radioCollection150);
        collectionMinutesToId.put(180, R.id.radioCollection180);

        deliveryMinutesToId.put(20, R.id.radioDelivery20);
        deliveryMinutesToId.put(30, R.id.radioDelivery30);
        deliveryMinutesToId.put(45, R.id.radioDelivery45);
        deliveryMinutesToId.put(60, R.id.radioDelivery60);
        deliveryMinutesToId.put(75, R.id.radioDelivery75);
        deliveryMinutesToId.put(90, R.id.radioDelivery90);
        deliveryMinutesToId.put(120, R.id.radioDelivery120);
        deliveryMinutesToId.put(150, R.id.radioDelivery150);
        deliveryMinutesToId.put(180, R.id.radioDelivery180);

        quickCollectTimeToId.put("5-10", R.id.radioQuickCollect_5_10);
        quickCollectTimeToId.put("10-15", R.id.radioQuickCollect_10_15);
        quickCollectTimeToId.put("15-20", R.id.radioQuickCollect_15_20);
        quickCollectTimeToId.put("20-30", R.id.radioQuickCollect_20_30);
        quickCollectTimeToId.put("30-45", R.id.radioQuickCollect_30_45);

        FulfilmentTradingDaysCallback getTradingDaysCallback = new FulfilmentTradingDaysCallback(this);
        // The response arrives in FulfilmentTradingDaysCallback; selectDay relies on tradingDays from that
        // fetch.
        apiClient.getTradingDaysAPI().getTradingDays().enqueue(getTradingDaysCallback);

        // Started here, cancelled in onStop and started again in onRestart, so it runs only while
        // the activity is visible.
        inactivityTimer = new InactivityTimer(this, true, 60000, 10000);
        inactivityTimer.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Exit goes through the same unsaved-changes check, and the item still goes on to
                // the superclass afterwards.
                handleExit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("deliveryByStuart", deliveryByStuart);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer stops while the activity is hidden.
        inactivityTimer.cancel();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        inactivityTimer.start();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Cancel then start resets the countdown on every touch or key.
        inactivityTimer.cancel();
        inactivityTimer.start();
    }

    /**
     * For the spinner index day, scans every trading day, and for each enabled kind whose day name
     * matches dayNames.get(day) stores the time and id and checks the matching button; if no
     * trading day matches, nothing changes. The group listeners are attached only at the end.
     */
    public final void selectDay(int day) {
        // The first collection group's listener is cleared first, so the check calls in the loop
        // run without it.
        collectionRadioGroup1.setOnCheckedChangeListener(null);

        String time;
        String dayName;
        int checkedRadioId;

        for (TradingDay tradingDay : tradingDays) {
            if (collectionEnabled) {
                time = tradingDay.getCollectionFulfilmentTime();
                String[] fragments = time.split(":");
                // A time such as "01:30" gives 1*60+30 = 90 minutes; it needs both an hours and a
                // minutes part, or the index or the parse throws.
                int minutes = Integer.parseInt(fragments[0]) * 60 + Integer.parseInt(fragments[1]);
                dayName = tradingDay.getDay();

                if (dayName.equalsIgnoreCase(dayNames.get(day))) {
                    collectionTime = time;
                    tradingDayId = tradingDay.getId();
                    checkedRadioId = collectionMinutesToId.get(minutes);
                    // Example: 90 minutes checks the first group, while "02:00" (120 minutes)
                    // clears the first and checks the second.
                    if (minutes > 90) {
                        collectionRadioGroup1.clearCheck();
                        collectionRadioGroup2.check(checkedRadioId);
                    } else {
                        collectionRadioGroup2.clearCheck();
                        collectionRadioGroup1.check(checkedRadioId);
                    }
                }
            }

            if (deliveryEnabled) {
                time = tradingDay.getDeliveryFulfilmentTime();
                String[] fragments = time.split(":");
                // Delivery uses the same "hours:minutes" conversion and the same split at 90
                // minutes as collection.
                int minutes = Integer.parseInt(fragments[0]) * 60 + Integer.parseInt(fragments[1]);
                dayName = tradingDay.getDay();

                if (dayName.equalsIgnoreCase(dayNames.get(day))) {
                    deliveryTime = time;
                    tradingDayId = tradingDay.getId();
                    checkedRadioId = deliveryMinutesToId.get(minutes);
                    if (minutes > 90) {
                        deliveryRadioGroup1.clearCheck();
                        deliveryRadioGroup2.check(checkedRadioId);
                    } else {
                        deliveryRadioGroup2.clearCheck();
                        deliveryRadioGroup1.check(checkedRadioId);
                    }
                }
            }

            if (quickCollectEnabled) {
                time = tradingDay.getQuickCollectTime();
                dayName = tradingDay.getDay();

                if (dayName.equalsIgnoreCase(dayNames.get(day))) {
                    quickCollectTime = time;
                    tradingDayId = tradingDay.getId();

                    // A range text with no entry in the map leaves the group's checked state
                    // unchanged.
                    Integer quickCollectRadioId = quickCollectTimeToId.get(time);
                    if (quickCollectRadioId != null) {
                        quickCollectRadioGroup.check(quickCollectRadioId);
                    }
                }
            }
        }

        // Each group gets its own listener index, 0 to 4, attached after the buttons match the
        // loaded times.
        if (collectionEnabled) {
            collectionRadioGroup1.setOnCheckedChangeListener(new RadioCheckedListener(this, 0));
            collectionRadioGroup2.setOnCheckedChangeListener(new RadioCheckedListener(this, 1));
        }

        if (deliveryEnabled) {
            deliveryRadioGroup1.setOnCheckedChangeListener(new RadioCheckedListener(this, 2));
            deliveryRadioGroup2.setOnCheckedChangeListener(new RadioCheckedListener(this, 3));
        }

        if (quickCollectEnabled) {
            quickCollectRadioGroup.setOnCheckedChangeListener(new RadioCheckedListener(this, 4));
        }
    }

    /**
     * With unsaved changes, asks first and hands the Ok choice to MultiActionClickListener mode 0;
     * otherwise finishes at once, passing back whether any update succeeded.
     */
    public final void handleExit() {
        if (hasUnsavedChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Unsaved Changes");
            builder.setMessage("You have made changes that have not been applied yet.\n\nLeave anyway?");
            builder.setCancelable(true);
            builder.setPositiveButton("Ok", new MultiActionClickListener(this, 0));
            builder.setNegativeButton("Cancel", CancelButtonClickListener.FULFILMENT_TIME);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("fulfilmentTimesUpdated", fulfilmentTimesUpdated);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Shown only while the activity is not finishing; Retry and Cancel go to
     * MultiActionClickListener modes 1 and 2.
     */
    public void showFetchFailure() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.get_fulfilment_times_failure_message);
            builder.setCancelable(true);
            builder.setPositiveButton("Retry", new MultiActionClickListener(this, 1));
            builder.setNegativeButton("Cancel", new MultiActionClickListener(this, 2));
            builder.setIcon(android.R.drawable.ic_dialog_alert);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * On failure shows a dialog and stays open; on success marks the times as updated and leaves.
     */
    public void onUpdateResult(boolean success) {
        if (!success) {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.update_fulfilment_times_failure_message);
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", DialogActionClickListener.FULFILMENT_TIME);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            fulfilmentTimesUpdated = true;
            // Consider updates successfully applied: there are no unsaved changes.
            hasUnsavedChanges = false;
            // hasUnsavedChanges is already false, so handleExit finishes at once with
            // fulfilmentTimesUpdated set to true.
            handleExit();
        }

        // Runs for both outcomes, so the progress indicator is hidden whether or not the update
        // succeeded.
        showProgress(false);
    }

    /**
     * Reads each enabled kind's checked button tag and shows the apply button if any differs from
     * the times selectDay loaded. Tags must use the same text form as the server times, or an
     * unchanged choice still counts as a change.
     */
    public final void updateApplyButton() {
        selectedCollectionTime = null;
        selectedDeliveryTime = null;
        selectedQuickCollectTime = null;

        if (collectionEnabled) {
            // A checked id of -1 means nothing in that group is checked; the first group is tried
            // before the second.
            if (collectionRadioGroup1.getCheckedRadioButtonId() != -1) {
                selectedCollectionTime = findViewById(collectionRadioGroup1.getCheckedRadioButtonId()).getTag().toString();
            } else if (collectionRadioGroup2.getCheckedRadioButtonId() != -1) {
                selectedCollectionTime = findViewById(collectionRadioGroup2.getCheckedRadioButtonId()).getTag().toString();
            }
        }

        if (deliveryEnabled) {
            if (deliveryRadioGroup1.getCheckedRadioButtonId() != -1) {
                selectedDeliveryTime = findViewById(deliveryRadioGroup1.getCheckedRadioButtonId()).getTag().toString();
            } else if (deliveryRadioGroup2.getCheckedRadioButtonId() != -1) {
                selectedDeliveryTime = findViewById(deliveryRadioGroup2.getCheckedRadioButtonId()).getTag().toString();
            }
        }

        if (quickCollectEnabled) {
            selectedQuickCollectTime = findViewById(quickCollectRadioGroup.getCheckedRadioButtonId()).getTag().toString();
        }

        // Example: loaded "01:30", user picks a button tagged "02:00", so the button shows;
        // picking the "01:30" button again hides it and clears hasUnsavedChanges.
        if ((collectionEnabled && !selectedCollectionTime.equals(collectionTime)) || (deliveryEnabled && !selectedDeliveryTime.equals(deliveryTime)) || (quickCollectEnabled && !selectedQuickCollectTime.equals(quickCollectTime))) {
            applyButton.setVisibility(View.VISIBLE);
            hasUnsavedChanges = true;
        } else {
            applyButton.setVisibility(View.GONE);
            hasUnsavedChanges = false;
        }
    }
}
