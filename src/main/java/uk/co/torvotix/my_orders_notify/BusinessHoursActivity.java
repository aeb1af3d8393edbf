/*
 * Shows and edits a week of lunch and dinner opening hours, one row per day from Monday at index 0
 * to Sunday at index 6. It keeps two lists of TradingDay: originalDays as loaded and editedDays as
 * changed. onCreate binds the seven-slot view arrays and asks the API for the trading days, and
 * the Edit action does nothing until originalDays is set. In edit mode, onTimeSet routes each
 * picked time by the dialog's tag to one day and field, checks it against that day's other times,
 * writes it into editedDays and redraws through refreshTimeFields. Save re-runs all four checks
 * for every day before sending editedDays, Cancel rebuilds editedDays from clones of originalDays,
 * and leaving compares both lists field by field to warn about unsaved edits.
 */
package uk.co.torvotix.my_orders_notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.fulfilment.callbacks.BusinessHoursDoneListener;
import app.fulfilment.callbacks.TradingDaysRefreshClickListener;
import app.fulfilment.callbacks.DismissDialogClickListener;
import app.fulfilment.callbacks.BusinessHoursSaveCallback;
import app.fulfilment.callbacks.NoOpDialogClickListener;
import app.fulfilment.callbacks.TradingDaysCallback;
import app.fulfilment.callbacks.InactivityTimer;

import uk.co.torvotix.my_orders_notify.api.MyOrdersAPIClient;
import uk.co.torvotix.my_orders_notify.models.TradingDay;
import uk.co.torvotix.my_orders_notify.models.TradingDays;

/**
 * Implements the picker's OnTimeSetListener, so every time chosen in a TimePickerDialog comes back
 * to onTimeSet on this activity, which decides from the dialog's tag which field it fills.
 */
public class BusinessHoursActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * True while the edit controls are shown; setEditMode sets it, and onPrepareOptionsMenu reads
     * it to show either Edit or Save and Cancel.
     */
    public boolean editing = false;
    /**
     * Maps a day index to its name for the save error message, so a failure at index 2 is reported
     * as "Wednesday: ..."; the indices match the view arrays and editedDays.
     */
    public SparseArray<String> dayNames = new SparseArray<>();
    public InactivityTimer inactivityTimer;
    public TimePickerDialog timePickerDialog;
    public ProgressDialog progressDialog;
    public ScrollView businessHoursScrollView;
    public ProgressBar loadingProgress;
    /**
     * The trading days as received, used as the baseline for hasUnsavedChanges and as the source
     * Cancel copies back; it stays null until loaded, which the Edit action and hasUnsavedChanges
     * check for.
     */
    public List<TradingDay> originalDays;
    /**
     * The working copy that the time picker, the validators, refreshTimeFields and Save all read
     * or write; its positions must line up with originalDays, since hasUnsavedChanges compares the
     * two lists by index.
     */
    public List<TradingDay> editedDays;
    public MyOrdersAPIClient apiClient;
    /**
     * Passed back to the caller as the "businessHoursUpdated" extra whenever confirmExit finishes
     * the activity.
     */
    public boolean changed = false;

    /**
     * Each view array has one slot per day, filled in onCreate with Monday at 0 through Sunday at
     * 6; refreshTimeFields and setEditMode index them with the same positions as the day lists, so
     * those lists can hold at most seven entries without an out-of-bounds error.
     */
    public TextView[] lunchOpenStatusTexts = new TextView[7];
    public TextView[] dinnerOpenStatusTexts = new TextView[7];
    public SwitchCompat[] lunchOpenSwitches = new SwitchCompat[7];
    public SwitchCompat[] dinnerOpenSwitches = new SwitchCompat[7];
    /**
     * The read-only texts show times outside edit mode, and the EditText inputs below show them
     * during it; refreshTimeFields writes the same value into both.
     */
    public TextView[] lunchOpeningTexts = new TextView[7];
    public TextView[] lunchClosingTexts = new TextView[7];
    public TextView[] dinnerOpeningTexts = new TextView[7];
    public TextView[] dinnerClosingTexts = new TextView[7];
    public EditText[] lunchOpeningInputs = new EditText[7];
    public EditText[] lunchClosingInputs = new EditText[7];
    public EditText[] dinnerOpeningInputs = new EditText[7];
    public EditText[] dinnerClosingInputs = new EditText[7];

    /**
     * Binds every per-day view first and only then enqueues the trading-days request, so the
     * arrays are already filled before the request's callback, which is given this activity, can
     * run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_hours);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Keys 0 to 6 give Monday through Sunday, the same order used for the view arrays below.
        dayNames.put(0, "Monday");
        dayNames.put(1, "Tuesday");
        dayNames.put(2, "Wednesday");
        dayNames.put(3, "Thursday");
        dayNames.put(4, "Friday");
        dayNames.put(5, "Saturday");
        dayNames.put(6, "Sunday");
        apiClient = new MyOrdersAPIClient(this);

        loadingProgress = findViewById(R.id.loading_progress);
        businessHoursScrollView = findViewById(R.id.business_hours);
        // For each day this looks up the status text, the switch, two display texts and two
        // inputs, and gives each input a tag naming the day, meal and field.
        lunchOpenStatusTexts[0] = findViewById(R.id.mondayLunchOpenClosedText);
        lunchOpenSwitches[0] = findViewById(R.id.mondayLunchOpenClosed);
        lunchOpeningTexts[0] = findViewById(R.id.mondayLunchOpeningTimeText);
        lunchClosingTexts[0] = findViewById(R.id.mondayLunchClosingTimeText);
        lunchOpeningInputs[0] = findViewById(R.id.mondayLunchOpeningTime);
        // These tag strings are the exact case labels onTimeSet switches on, so renaming a tag
        // here means renaming the matching case there.
        lunchOpeningInputs[0].setTag("MONDAY_LUNCH_OPENING_TIME");
        lunchClosingInputs[0] = findViewById(R.id.mondayLunchClosingTime);
        lunchClosingInputs[0].setTag("MONDAY_LUNCH_CLOSING_TIME");
        lunchOpenStatusTexts[1] = findViewById(R.id.tuesdayLunchOpenClosedText);
        lunchOpenSwitches[1] = findViewById(R.id.tuesdayLunchOpenClosed);
        lunchOpeningTexts[1] = findViewById(R.id.tuesdayLunchOpeningTimeText);
        lunchClosingTexts[1] = findViewById(R.id.tuesdayLunchClosingTimeText);
        lunchOpeningInputs[1] = findViewById(R.id.tuesdayLunchOpeningTime);
        lunchOpeningInputs[1].setTag("TUESDAY_LUNCH_OPENING_TIME");
        lunchClosingInputs[1] = findViewById(R.id.tuesdayLunchClosingTime);
        lunchClosingInputs[1].setTag("TUESDAY_LUNCH_CLOSING_TIME");
        lunchOpenStatusTexts[2] = findViewById(R.id.wednesdayLunchOpenClosedText);
        lunchOpenSwitches[2] = findViewById(R.id.wednesdayLunchOpenClosed);
        lunchOpeningTexts[2] = findViewById(R.id.wednesdayLunchOpeningTimeText);
        lunchClosingTexts[2] = findViewById(R.id.wednesdayLunchClosingTimeText);
        lunchOpeningInputs[2] = findViewById(R.id.wednesdayLunchOpeningTime);
        lunchOpeningInputs[2].setTag("WEDNESDAY_LUNCH_OPENING_TIME");
        lunchClosingInputs[2] = findViewById(R.id.wednesdayLunchClosingTime);
        lunchClosingInputs[2].setTag("WEDNESDAY_LUNCH_CLOSING_TIME");
        lunchOpenStatusTexts[3] = findViewById(R.id.thursdayLunchOpenClosedText);
        lunchOpenSwitches[3] = findViewById(R.id.thursdayLunchOpenClosed);
        lunchOpeningTexts[3] = findViewById(R.id.thursdayLunchOpeningTimeText);
        lunchClosingTexts[3] = findViewById(R.id.thursdayLunchClosingTimeText);
        lunchOpeningInputs[3] = findViewById(R.id.thursdayLunchOpeningTime);
        lunchOpeningInputs[3].setTag("THURSDAY_LUNCH_OPENING_TIME");
        lunchClosingInputs[3] = findViewById(R.id.thursdayLunchClosingTime);
        lunchClosingInputs[3].setTag("THURSDAY_LUNCH_CLOSING_TIME");
        lunchOpenStatusTexts[4] = findViewById(R.id.fridayLunchOpenClosedText);
        lunchOpenSwitches[4] = findViewById(R.id.fridayLunchOpenClosed);
        lunchOpeningTexts[4] = findViewById(R.id.fridayLunchOpeningTimeText);
        lunchClosingTexts[4] = findViewById(R.id.fridayLunchClosingTimeText);
        lunchOpeningInputs[4] = findViewById(R.id.fridayLunchOpeningTime);
        lunchOpeningInputs[4].setTag("FRIDAY_LUNCH_OPENING_TIME");
        lunchClosingInputs[4] = findViewById(R.id.fridayLunchClosingTime);
        lunchClosingInputs[4].setTag("FRIDAY_LUNCH_CLOSING_TIME");
        lunchOpenStatusTexts[5] = findViewById(R.id.saturdayLunchOpenClosedText);
        lunchOpenSwitches[5] = findViewById(R.id.saturdayLunchOpenClosed);
        lunchOpeningTexts[5] = findViewById(R.id.saturdayLunchOpeningTimeText);
        lunchClosingTexts[5] = findViewById(R.id.saturdayLunchClosingTimeText);
        lunchOpeningInputs[5] = findViewById(R.id.saturdayLunchOpeningTime);
        lunchOpeningInputs[5].setTag("SATURDAY_LUNCH_OPENING_TIME");
        lunchClosingInputs[5] = findViewById(R.id.saturdayLunchClosingTime);
        lunchClosingInputs[5].setTag("SATURDAY_LUNCH_CLOSING_TIME");
        lunchOpenStatusTexts[6] = findViewById(R.id.sundayLunchOpenClosedText);
        lunchOpenSwitches[6] = findViewById(R.id.sundayLunchOpenClosed);
        lunchOpeningTexts[6] = findViewById(R.id.sundayLunchOpeningTimeText);
        lunchClosingTexts[6] = findViewById(R.id.sundayLunchClosingTimeText);
        lunchOpeningInputs[6] = findViewById(R.id.sundayLunchOpeningTime);
        lunchOpeningInputs[6].setTag("SUNDAY_LUNCH_OPENING_TIME");
        lunchClosingInputs[6] = findViewById(R.id.sundayLunchClosingTime);
        lunchClosingInputs[6].setTag("SUNDAY_LUNCH_CLOSING_TIME");

        // The dinner views follow the same per-day pattern, with DINNER in each tag.
        dinnerOpenStatusTexts[0] = findViewById(R.id.mondayDinnerOpenClosedText);
        dinnerOpenSwitches[0] = findViewById(R.id.mondayDinnerOpenClosed);
        dinnerOpeningTexts[0] = findViewById(R.id.mondayDinnerOpeningTimeText);
        dinnerClosingTexts[0] = findViewById(R.id.mondayDinnerClosingTimeText);
        dinnerOpeningInputs[0] = findViewById(R.id.mondayDinnerOpeningTime);
        dinnerOpeningInputs[0].setTag("MONDAY_DINNER_OPENING_TIME");
        dinnerClosingInputs[0] = findViewById(R.id.mondayDinnerClosingTime);
        dinnerClosingInputs[0].setTag("MONDAY_DINNER_CLOSING_TIME");
        dinnerOpenStatusTexts[1] = findViewById(R.id.tuesdayDinnerOpenClosedText);
        dinnerOpenSwitches[1] = findViewById(R.id.tuesdayDinnerOpenClosed);
        dinnerOpeningTexts[1] = findViewById(R.id.tuesdayDinnerOpeningTimeText);
        dinnerClosingTexts[1] = findViewById(R.id.tuesdayDinnerClosingTimeText);
        dinnerOpeningInputs[1] = findViewById(R.id.tuesdayDinnerOpeningTime);
        dinnerOpeningInputs[1].setTag("TUESDAY_DINNER_OPENING_TIME");
        dinnerClosingInputs[1] = findViewById(R.id.tuesdayDinnerClosingTime);
        dinnerClosingInputs[1].setTag("TUESDAY_DINNER_CLOSING_TIME");
        dinnerOpenStatusTexts[2] = findViewById(R.id.wednesdayDinnerOpenClosedText);
        dinnerOpenSwitches[2] = findViewById(R.id.wednesdayDinnerOpenClosed);
        dinnerOpeningTexts[2] = findViewById(R.id.wednesdayDinnerOpeningTimeText);
        dinnerClosingTexts[2] = findViewById(R.id.wednesdayDinnerClosingTimeText);
        dinnerOpeningInputs[2] = findViewById(R.id.wednesdayDinnerOpeningTime);
        dinnerOpeningInputs[2].setTag("WEDNESDAY_DINNER_OPENING_TIME");
        dinnerClosingInputs[2] = findViewById(R.id.wednesdayDinnerClosingTime);
        dinnerClosingInputs[2].setTag("WEDNESDAY_DINNER_CLOSING_TIME");
        dinnerOpenStatusTexts[3] = findViewById(R.id.thursdayDinnerOpenClosedText);
        dinnerOpenSwitches[3] = findViewById(R.id.thursdayDinnerOpenClosed);
        dinnerOpeningTexts[3] = findViewById(R.id.thursdayDinnerOpeningTimeText);
        dinnerClosingTexts[3] = findViewById(R.id.thursdayDinnerClosingTimeText);
        dinnerOpeningInputs[3] = findViewById(R.id.thursdayDinnerOpeningTime);
        dinnerOpeningInputs[3].setTag("THURSDAY_DINNER_OPENING_TIME");
        dinnerClosingInputs[3] = findViewById(R.id.thursdayDinnerClosingTime);
        dinnerClosingInputs[3].setTag("THURSDAY_DINNER_CLOSING_TIME");
        dinnerOpenStatusTexts[4] = findViewById(R.id.fridayDinnerOpenClosedText);
        dinnerOpenSwitches[4] = findViewById(R.id.fridayDinnerOpenClosed);
        dinnerOpeningTexts[4] = findViewById(R.id.fridayDinnerOpeningTimeText);
        dinnerClosingTexts[4] = findViewById(R.id.fridayDinnerClosingTimeText);
        dinnerOpeningInputs[4] = findViewById(R.id.fridayDinnerOpeningTime);
        dinnerOpeningInputs[4].setTag("FRIDAY_DINNER_OPENING_TIME");
        dinnerClosingInputs[4] = findViewById(R.id.fridayDinnerClosingTime);
        dinnerClosingInputs[4].setTag("FRIDAY_DINNER_CLOSING_TIME");
        dinnerOpenStatusTexts[5] = findViewById(R.id.saturdayDinnerOpenClosedText);
        dinnerOpenSwitches[5] = findViewById(R.id.saturdayDinnerOpenClosed);
        dinnerOpeningTexts[5] = findViewById(R.id.saturdayDinnerOpeningTimeText);
        dinnerClosingTexts[5] = findViewById(R.id.saturdayDinnerClosingTimeText);
        dinnerOpeningInputs[5] = findViewById(R.id.saturdayDinnerOpeningTime);
        dinnerOpeningInputs[5].setTag("SATURDAY_DINNER_OPENING_TIME");
        dinnerClosingInputs[5] = findViewById(R.id.saturdayDinnerClosingTime);
        dinnerClosingInputs[5].setTag("SATURDAY_DINNER_CLOSING_TIME");
        dinnerOpenStatusTexts[6] = findViewById(R.id.sundayDinnerOpenClosedText);
        dinnerOpenSwitches[6] = findViewById(R.id.sundayDinnerOpenClosed);
        dinnerOpeningTexts[6] = findViewById(R.id.sundayDinnerOpeningTimeText);
        dinnerClosingTexts[6] = findViewById(R.id.sundayDinnerClosingTimeText);
        dinnerOpeningInputs[6] = findViewById(R.id.sundayDinnerOpeningTime);
        dinnerOpeningInputs[6].setTag("SUNDAY_DINNER_OPENING_TIME");
        dinnerClosingInputs[6] = findViewById(R.id.sundayDinnerClosingTime);
        dinnerClosingInputs[6].setTag("SUNDAY_DINNER_CLOSING_TIME");

        // The load runs asynchronously, and its result is handled by TradingDaysCallback, which is
        // handed this activity.
        apiClient.getTradingDaysAPI().getTradingDays().enqueue(new TradingDaysCallback(this));

        // The timer starts here; onStop cancels it, onRestart starts it again, and each user
        // interaction restarts it.
        inactivityTimer = new InactivityTimer(this, true, 60 * 1000, 10 * 1000);
        inactivityTimer.start();
    }

    /**
     * Inflates the menu that holds the Edit, Save and Cancel items, which onPrepareOptionsMenu
     * later shows or hides.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_business_hours_actions, menu);
        return true;
    }

    /**
     * Outside edit mode only Edit is visible; inside it only Save and Cancel are, so the two sets
     * never show together.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
            invalidateOptionsMenu();
            menu.findItem(R.id.edit).setVisible(!editing);
            menu.findItem(R.id.cancel).setVisible(editing);
            menu.findItem(R.id.save).setVisible(editing);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Back goes through the same unsaved-changes check as the Up button.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Handles Save, Edit, Cancel and Up and returns true for each, so the event is consumed; any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Save first validates all of editedDays in day order, checking each day in the order
            // lunch opening, lunch closing, dinner opening, dinner closing, and stops at the first
            // failure.
            case R.id.save:
                String error = null;
                int validatingIndex = -1;

                for (int i = 0; i < editedDays.size(); i++) {
                    TradingDay day = editedDays.get(i);

                    // Each stored time is checked against the same day's other stored times, so
                    // values accepted one at a time in onTimeSet are checked again as a whole;
                    // each break leaves the for loop, not just the if.
                    if ((error = validateLunchOpening(i, day.getLunchOpeningTime())) != null)
                    {
                        validatingIndex = i;
                        break; }
                    if ((error = validateLunchClosing(i, day.getLunchClosingTime())) != null)
                    {
                        validatingIndex = i;
                        break; }
                    if ((error = validateDinnerOpening(i, day.getDinnerOpeningTime())) != null)
                    {
                        validatingIndex = i;
                        break; }
                    if ((error = validateDinnerClosing(i, day.getDinnerClosingTime())) != null)
                    {
                        validatingIndex = i;
                        break; }
                }

                // Only the first error is reported, prefixed by its day name, for example "Friday:
                // The closing time must be after the opening time." when index 4 fails.
                if (validatingIndex > -1 && error != null) {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle("Business Hours Not Valid.");
                    dialogBuilder.setMessage(dayNames.get(validatingIndex) + ": " + error);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton("Ok", new DismissDialogClickListener(this));
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.create().show();
                }

                // When any check failed, nothing is sent and the activity stays in edit mode with
                // editedDays unchanged, so the user can correct it.
                boolean valid = error == null;

                if (valid) {
                    // The whole week from editedDays is sent in one request, wrapped in a
                    // TradingDays object.
                    TradingDays tradingDays = new TradingDays();
                    tradingDays.setTradingDays(editedDays);

                    // The spinner is not cancelable, so the screen stays blocked until it is
                    // dismissed; it is kept in the public progressDialog field, and the save
                    // result goes to BusinessHoursSaveCallback, which is handed this activity.
                    progressDialog = new ProgressDialog(this, R.style.AppCompatProgressDialogStyle);

                    progressDialog.setMessage(getString(R.string.business_hours_updating));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    apiClient.getTradingDaysAPI().updateBusinessHours(tradingDays).enqueue(new BusinessHoursSaveCallback(this));
                }

                return true;
            case R.id.edit:
                // Editing waits for the trading days to be loaded.
                if (originalDays != null) {
                    setEditMode(true);
                }
                return true;
            // Cancel drops the edits; when hasUnsavedChanges reports a difference it asks for
            // confirmation first, otherwise it simply leaves edit mode.
            case R.id.cancel:
                if (hasUnsavedChanges()) {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle("Unsaved Changes");
                    dialogBuilder.setMessage("You have made changes that have" +
                            " not been applied yet.\n\nCancel anyway?");
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each entry is a clone() of the matching original day, so the rebuilt
                            // list keeps the same positions as originalDays for the index-based
                            // comparison in hasUnsavedChanges.
                            editedDays = new ArrayList<>(originalDays.size());
                            for (TradingDay day : originalDays) {editedDays.add(day.clone());}
                            // Leaving edit mode swaps the inputs back to the display texts, then
                            // refreshTimeFields writes the restored values into both.
                            setEditMode(false);
                            refreshTimeFields();
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
                    });
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.create().show();
                }
                else { setEditMode(false); refreshTimeFields(); }
                return true;
            case android.R.id.home:
                confirmExit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pauses the timer while the activity is stopped; onRestart starts it again when the stopped
     * activity comes back.
     */
    @Override
    public void onStop() {
        super.onStop();
        inactivityTimer.cancel();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        inactivityTimer.start();
    }

    /**
     * Cancelling and starting again resets the countdown on every touch or key event.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        inactivityTimer.cancel();
        inactivityTimer.start();
    }

    /**
     * Receives the picked time, builds an HH:mm string, validates it against the same day's other
     * times and stores it only when it is valid; the seconds argument is ignored.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String hourString;
        String minuteString;

        // Hours and minutes are zero-padded to two digits, so 9 and 5 become "09:05", which
        // matches the HH:mm pattern the validators parse.
        hourString = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        minuteString = minute < 10 ? "0" + minute : "" + minute;

        // The dialog's tag names the field the picked time belongs to
        if (view.getTag() != null) {

            String time =
                    hourString + ":" + minuteString;

            String error;

            // Each case maps one tag from onCreate to a day index and a field; on a validation
            // error the dialog is shown and the break skips the setter, leaving editedDays and the
            // screen unchanged.
            switch (view.getTag()) {
                case "MONDAY_LUNCH_OPENING_TIME":
                    if ((error = validateLunchOpening(0, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    // The new value is stored before refreshTimeFields runs, because that method
                    // redraws all seven days from editedDays.
                    editedDays.get(0).setLunchOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "TUESDAY_LUNCH_OPENING_TIME":
                    if ((error = validateLunchOpening(1, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(1).setLunchOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "WEDNESDAY_LUNCH_OPENING_TIME":
                    if ((error = validateLunchOpening(2, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(2).setLunchOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "THURSDAY_LUNCH_OPENING_TIME":
                    if ((error = validateLunchOpening(3, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(3).setLunchOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "FRIDAY_LUNCH_OPENING_TIME":
                    if ((error = validateLunchOpening(4, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(4).setLunchOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "SATURDAY_LUNCH_OPENING_TIME":
                    if ((error = validateLunchOpening(5, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(5).setLunchOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "SUNDAY_LUNCH_OPENING_TIME":
                    if ((error = validateLunchOpening(6, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(6).setLunchOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "MONDAY_LUNCH_CLOSING_TIME":
                    if ((error = validateLunchClosing(0, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(0).setLunchClosingTime(time);
                    refreshTimeFields();
                    break;
                case "TUESDAY_LUNCH_CLOSING_TIME":
                    if ((error = validateLunchClosing(1, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(1).setLunchClosingTime(time);
                    refreshTimeFields();
                    break;
                case "WEDNESDAY_LUNCH_CLOSING_TIME":
                    if ((error = validateLunchClosing(2, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(2).setLunchClosingTime(time);
                    refreshTimeFields();
                    break;
                case "THURSDAY_LUNCH_CLOSING_TIME":
                    if ((error = validateLunchClosing(3, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(3).setLunchClosingTime(time);
                    refreshTimeFields();
                    break;
                case "FRIDAY_LUNCH_CLOSING_TIME":
                    if ((error = validateLunchClosing(4, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(4).setLunchClosingTime(time);
                    refreshTimeFields();
                    break;
                case "SATURDAY_LUNCH_CLOSING_TIME":
                    if ((error = validateLunchClosing(5, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(5).setLunchClosingTime(time);
                    refreshTimeFields();
                    break;
                case "SUNDAY_LUNCH_CLOSING_TIME":
                    if ((error = validateLunchClosing(6, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(6).setLunchClosingTime(time);
                    refreshTimeFields();
                    break;
                case "MONDAY_DINNER_OPENING_TIME":
                    if ((error = validateDinnerOpening(0, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(0).setDinnerOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "TUESDAY_DINNER_OPENING_TIME":
                    if ((error = validateDinnerOpening(1, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(1).setDinnerOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "WEDNESDAY_DINNER_OPENING_TIME":
                    if ((error = validateDinnerOpening(2, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(2).setDinnerOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "THURSDAY_DINNER_OPENING_TIME":
                    if ((error = validateDinnerOpening(3, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(3).setDinnerOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "FRIDAY_DINNER_OPENING_TIME":
                    if ((error = validateDinnerOpening(4, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(4).setDinnerOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "SATURDAY_DINNER_OPENING_TIME":
                    if ((error = validateDinnerOpening(5, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(5).setDinnerOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "SUNDAY_DINNER_OPENING_TIME":
                    if ((error = validateDinnerOpening(6, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(6).setDinnerOpeningTime(time);
                    refreshTimeFields();
                    break;
                case "MONDAY_DINNER_CLOSING_TIME":
                    if ((error = validateDinnerClosing(0, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(0).setDinnerClosingTime(time);
                    refreshTimeFields();
                    break;
                case "TUESDAY_DINNER_CLOSING_TIME":
                    if ((error = validateDinnerClosing(1, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(1).setDinnerClosingTime(time);
                    refreshTimeFields();
                    break;
                case "WEDNESDAY_DINNER_CLOSING_TIME":
                    if ((error = validateDinnerClosing(2, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(2).setDinnerClosingTime(time);
                    refreshTimeFields();
                    break;
                case "THURSDAY_DINNER_CLOSING_TIME":
                    if ((error = validateDinnerClosing(3, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(3).setDinnerClosingTime(time);
                    refreshTimeFields();
                    break;
                case "FRIDAY_DINNER_CLOSING_TIME":
                    if ((error = validateDinnerClosing(4, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(4).setDinnerClosingTime(time);
                    refreshTimeFields();
                    break;
                case "SATURDAY_DINNER_CLOSING_TIME":
                    if ((error = validateDinnerClosing(5, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(5).setDinnerClosingTime(time);
                    refreshTimeFields();
                    break;
                case "SUNDAY_DINNER_CLOSING_TIME":
                    if ((error = validateDinnerClosing(6, time)) != null) {
                        showInvalidTimeDialog(error); break; }
                    editedDays.get(6).setDinnerClosingTime(time);
                    refreshTimeFields();
                    break;
            }
        }

        // The stored dialog reference is cleared after every pick, whether the time was valid or
        // not, and also when the tag is null.
        timePickerDialog = null;
    }

    /**
     * While the trading days load or save, the loading bar replaces the hours.
     */
    public final void showProgress(boolean show) {
        // Exactly one of the loading bar and the hours list is visible at a time.
        loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        businessHoursScrollView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Writes editedDays into every day's views. A closed meal shows "-" for both times while its
     * stored times stay unchanged in editedDays, and the switch and the open or closed text follow
     * the same flag.
     */
    public final void refreshTimeFields() {
        for (int i = 0; i < editedDays.size(); i++) {
            // The display text and the input get the same value, so switching modes never shows
            // stale text.
            String lunchStartTime = editedDays.get(i).openForLunch() ? editedDays.get(i).getLunchOpeningTime() : "-";
            String lunchEndTime = editedDays.get(i).openForLunch() ? editedDays.get(i).getLunchClosingTime() : "-";
            lunchOpenStatusTexts[i].setText(editedDays.get(i).openForLunch() ? R.string.business_hours_open : R.string.business_hours_closed);
            lunchOpenSwitches[i].setChecked(editedDays.get(i).openForLunch());
            lunchOpeningTexts[i].setText(lunchStartTime);
            lunchClosingTexts[i].setText(lunchEndTime);
            lunchOpeningInputs[i].setText(lunchStartTime);
            lunchClosingInputs[i].setText(lunchEndTime);
            String dinnerStartTime = editedDays.get(i).openForDinner() ? editedDays.get(i).getDinnerOpeningTime() : "-";
            String dinnerEndTime = editedDays.get(i).openForDinner() ? editedDays.get(i).getDinnerClosingTime() : "-";
            dinnerOpenStatusTexts[i].setText(editedDays.get(i).openForDinner() ? R.string.business_hours_open : R.string.business_hours_closed);
            dinnerOpenSwitches[i].setChecked(editedDays.get(i).openForDinner());
            dinnerOpeningTexts[i].setText(dinnerStartTime);
            dinnerClosingTexts[i].setText(dinnerEndTime);
            dinnerOpeningInputs[i].setText(dinnerStartTime);
            dinnerClosingInputs[i].setText(dinnerEndTime);
        }
    }

    /**
     * Shows why a picked time was rejected; the Ok button sets RESULT_OK without data before
     * closing, and a later confirmExit call sets its own result carrying the extra, which replaces
     * this one.
     */
    public final void showInvalidTimeDialog(String err) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("The time you chose is not valid.");
        dialogBuilder.setMessage(err);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    setResult(Activity.RESULT_OK);
                    dialogInterface.cancel();
                }
            });
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Stores the mode, asks for the menu to be rebuilt, and swaps each day's display texts for its
     * switches and inputs or back again; it loops over originalDays, so calling it while that is
     * null throws a NullPointerException.
     */
    public final void setEditMode(boolean editing) {
        this.editing = editing;
        invalidateOptionsMenu();

        // The status texts are not touched here, so they stay visible in both modes.
        for (int i = 0; i < originalDays.size(); i++) {
            lunchOpenSwitches[i].setVisibility(editing ? View.VISIBLE : View.GONE);
            lunchOpeningTexts[i].setVisibility(editing ? View.GONE : View.VISIBLE);
            lunchClosingTexts[i].setVisibility(editing ? View.GONE : View.VISIBLE);
            lunchOpeningInputs[i].setVisibility(editing ? View.VISIBLE : View.GONE);
            lunchClosingInputs[i].setVisibility(editing ? View.VISIBLE : View.GONE);
            dinnerOpenSwitches[i].setVisibility(editing ? View.VISIBLE : View.GONE);
            dinnerOpeningTexts[i].setVisibility(editing ? View.GONE : View.VISIBLE);
            dinnerClosingTexts[i].setVisibility(editing ? View.GONE : View.VISIBLE);
            dinnerOpeningInputs[i].setVisibility(editing ? View.VISIBLE : View.GONE);
            dinnerClosingInputs[i].setVisibility(editing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the load-failure message with Retry and Cancel buttons, each backed by a listener
     * object that is given the activity; because the method is static, the caller passes the
     * activity in.
     */
    public static void showFetchTimesError(final BusinessHoursActivity activity) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setMessage(R.string.get_fulfilment_times_failure_message);
        dialog.setCancelable(true);
        dialog.setPositiveButton("Retry", new TradingDaysRefreshClickListener(activity));
        dialog.setNegativeButton("Cancel", new BusinessHoursDoneListener(activity));
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.create().show();
    }

    /**
     * Same shape for a failed save, with a single Ok button whose listener is given the activity.
     */
    public static void showUpdateFailedError(final BusinessHoursActivity activity) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setMessage(R.string.business_hours_update_failed);
        dialog.setCancelable(true);
        dialog.setPositiveButton("Ok", new NoOpDialogClickListener(activity));
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.create().show();
    }

    /**
     * Returns null when the lunch opening time fits, or an error message otherwise, and a day
     * closed for lunch always passes. The time must be before the lunch closing time and, when
     * dinner is also open, before the dinner opening time.
     */
    public final String validateLunchOpening(int day, String timeStr) {
        String result = null;
        if (editedDays.get(day).openForLunch()) {
            // Every string is parsed with the same HH:mm pattern, so comparing the resulting Date
            // values compares times of day, for example 11:30 against 14:00.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            try {
                // Any string that does not parse, whether the picked time or a stored one, ends up
                // in the catch below and produces the generic "could not be processed" message.
                Date lunchOpening = sdf.parse(timeStr);

                String lunchClosingStr = editedDays.get(day).getLunchClosingTime();
                String dinnerOpeningStr = editedDays.get(day).getDinnerOpeningTime();

                // A null stored time skips its comparison instead of failing.
                if (lunchClosingStr != null) {
                    Date lunchClosing = sdf.parse(lunchClosingStr);

                    // Equal times count as invalid, so an opening time of 12:00 with a closing
                    // time of 12:00 fails.
                    if (lunchOpening.equals(lunchClosing) || lunchOpening.after(lunchClosing))
                    { result = "The opening time must be before the closing time."; }
                }

                // When both checks fail, this second message overwrites the first: an opening of
                // 15:00 with a lunch closing of 14:00 and a dinner opening of 14:30 returns only
                // the dinner message.
                if (editedDays.get(day).openForDinner() && dinnerOpeningStr != null) {
                    Date dinnerOpening = sdf.parse(dinnerOpeningStr);

                    if (lunchOpening.equals(dinnerOpening) || lunchOpening.after(dinnerOpening))
                    { result = "The lunch opening time must be before the dinner opening time."; }
                }

            } catch (ParseException e) { result = "The chosen time could not be processed."; }
        }

        return result;
    }

    /**
     * Lunch closing must be after the lunch opening and, when dinner is open, before the dinner
     * opening; a closing of 15:00 with a dinner opening of 14:30 fails the second rule.
     */
    public final String validateLunchClosing(int day, String timeStr) {
        String result = null;
        if (editedDays.get(day).openForLunch()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            try {
                Date lunchClosing = sdf.parse(timeStr);

                String lunchOpeningStr = editedDays.get(day).getLunchOpeningTime();
                String dinnerOpeningStr = editedDays.get(day).getDinnerOpeningTime();

                if (lunchOpeningStr != null) {
                    Date lunchOpening = sdf.parse(lunchOpeningStr);

                    // This check uses before, so a closing of 11:00 against an opening of 11:30
                    // fails, and so does an equal time.
                    if (lunchClosing.equals(lunchOpening) || lunchClosing.before(lunchOpening))
                    { result = "The closing time must be after the opening time."; }
                }

                if (editedDays.get(day).openForDinner() && dinnerOpeningStr != null) {
                    Date dinnerOpening = sdf.parse(dinnerOpeningStr);

                    // As in the other validators, a failure here replaces any earlier message in
                    // result.
                    if (lunchClosing.equals(dinnerOpening) || lunchClosing.after(dinnerOpening))
                    { result = "The lunch closing time must be before the dinner opening time."; }
                }

            } catch (ParseException e) { result = "The chosen time could not be processed."; }
        }
        return result;
    }

    /**
     * Dinner opening must be before dinner closing and, when lunch is open, after the lunch
     * closing time; a day closed for dinner always passes.
     */
    public final String validateDinnerOpening(int day, String timeStr) {
        String result = null;
        if (editedDays.get(day).openForDinner()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            try {
                Date dinnerOpening = sdf.parse(timeStr);

                String dinnerClosingStr = editedDays.get(day).getDinnerClosingTime();
                String lunchClosingStr = editedDays.get(day).getLunchClosingTime();

                if (dinnerClosingStr != null) {
                    Date dinnerClosing = sdf.parse(dinnerClosingStr);

                    if (dinnerOpening.equals(dinnerClosing) || dinnerOpening.after(dinnerClosing))
                    { result = "The opening time must be before the closing time."; }
                }

                if (editedDays.get(day).openForLunch() && lunchClosingStr != null) {
                    Date lunchClosing = sdf.parse(lunchClosingStr);

                    // For example, a dinner opening of 14:00 with a lunch closing of 14:30 fails,
                    // and so does an opening of exactly 14:30.
                    if (dinnerOpening.equals(lunchClosing) || dinnerOpening.before(lunchClosing))
                    { result = "The dinner opening time must be after the lunch closing time."; }
                }

            } catch (ParseException e) { result = "The chosen time could not be processed."; }
        }
        return result;
    }

    /**
     * Checks only against the dinner opening time, so a day closed for dinner always passes and
     * any parsable closing time after the opening time is accepted.
     */
    public final String validateDinnerClosing(int day, String timeStr) {
        String result = null;
        if (editedDays.get(day).openForDinner()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            try {
                Date dinnerClosing = sdf.parse(timeStr);
                String dinnerOpeningStr = editedDays.get(day).getDinnerOpeningTime();

                if (dinnerOpeningStr != null) {
                    Date dinnerOpening = sdf.parse(dinnerOpeningStr);

                    // Because all times are compared within a single day, a dinner that ends after
                    // midnight, such as 18:00 to 00:30, is rejected here.
                    if (dinnerClosing.equals(dinnerOpening) || dinnerClosing.before(dinnerOpening))
                    { result = "The closing time must be after the opening time."; }
                }

            } catch (ParseException e) { result = "The chosen time could not be processed."; }
        }
        return result;
    }

    /**
     * Finishes with RESULT_OK and the changed flag in the "businessHoursUpdated" extra. When
     * hasUnsavedChanges is true the user must confirm first, and that dialog's Cancel keeps the
     * activity open with the edits intact.
     */
    public final void confirmExit() {
        if (hasUnsavedChanges()) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Unsaved Changes");
            dialogBuilder.setMessage("You have made changes that have" +
                    " not been applied yet.\n\nLeave anyway?");
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("businessHoursUpdated", changed);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            dialogBuilder.create().show();
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("businessHoursUpdated", changed);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Reports whether any day differs between the two lists in either open flag or any of the four
     * times; while originalDays is still null it reports false.
     */
    public final boolean hasUnsavedChanges() {

        if (originalDays != null) {

            // Loops over originalDays and reads editedDays at the same index, so editedDays needs
            // at least as many entries. Objects.equals lets two null times compare equal, so only
            // real differences count; a dinner opening of "18:00" against "18:30" returns true.
            for (int i =0; i< originalDays.size(); i++) {
                if (originalDays.get(i).openForLunch() != editedDays.get(i).openForLunch() ||
                        !Objects.equals(originalDays.get(i).getLunchOpeningTime(), editedDays.get(i).getLunchOpeningTime()) ||
                        !Objects.equals(originalDays.get(i).getLunchClosingTime(), editedDays.get(i).getLunchClosingTime()) ||
                        originalDays.get(i).openForDinner() != editedDays.get(i).openForDinner() ||
                        !Objects.equals(originalDays.get(i).getDinnerOpeningTime(), editedDays.get(i).getDinnerOpeningTime()) ||
                        !Objects.equals(originalDays.get(i).getDinnerClosingTime(), editedDays.get(i).getDinnerClosingTime())
                )
                    { return true;
                }
            }

        }

        return false;
    }

    /**
     * Plain holder of an hour and a minute, with public mutable fields and no range checks.
     */
    public static class Time {
        public int hour;
        public int minute;
        public Time(int hour, int minute) { this.hour = hour; this.minute = minute; }
    }

    /**
     * Builds the selectable times from 00:00 in steps of minuteInterval, up to but not including
     * 24:00; minuteInterval must be positive, or the loop never ends.
     */
    public static Timepoint[] buildTimeSlots(int minuteInterval) {
        List<Timepoint> result = new ArrayList<>();

        for (int minutes = 0; minutes <= 24 * 60; minutes += minuteInterval) {
            int hour = minutes / 60;
            // This equals minutes % 60, so 135 minutes gives hour 2 and minute 15.
            int minute = minutes - (hour > 0 ? hour * 60 : 0);

            // The loop bound includes 1440, so an interval that divides the day reaches it, but
            // that 24:00 point is dropped. With 15 the result is 96 slots ending at 23:45; with 7
            // it is 206 slots ending at 23:55.
            if (hour != 24) { result.add(new Timepoint(hour, minute, 0)); }
        }

        // The collected points are returned as an array sized to the list.
        return result.toArray(new Timepoint[result.size()]);
    }
}
