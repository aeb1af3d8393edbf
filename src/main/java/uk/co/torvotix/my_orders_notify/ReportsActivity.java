package uk.co.torvotix.my_orders_notify;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.fulfilment.callbacks.InactivityTimer;
import app.fulfilment.callbacks.PreferencesStore;
import helpers.ReportCallback;

import uk.co.torvotix.my_orders_notify.api.MyOrdersAPIClient;

/**
 * Screen that emails an order summary report. It closes itself after a spell without user input.
 */
public class ReportsActivity extends AppCompatActivity {

    public String businessName;
    public EditText emailField;
    public RadioGroup reportTypeGroup;
    public SharedPreferences preferences;

    // API:
    public MyOrdersAPIClient apiClient;

    // Inactivity timer, restarted on every user interaction:
    public InactivityTimer inactivityTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        //Setup toolbar:
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Create the API client:
        apiClient = new MyOrdersAPIClient(this);

        // Did the activity restart for any reason?
        if(savedInstanceState != null) {

            // Use the current businessName:
            businessName = savedInstanceState.getString("businessName");
        }
        else {

            // Use the businessName provided by the Intent:
            businessName = getIntent().getStringExtra("businessName");
        }

        // Automatically exit this activity if there's a period of
        // inactivity:
        inactivityTimer = new InactivityTimer(this, false, 60000, 10000);
        // The timer is restarted on each interaction and cancelled in onStop.
        inactivityTimer.start();

        // Get the store's stored email address set:
        preferences = new PreferencesStore(this);
        // The address saved by the last valid send is shown as the starting value.
        String storedEmail = preferences.getString("reportsEmail", "");

        ////// Initialise any beginning values for the user to interact with:
        emailField = findViewById(R.id.email);
        emailField.setText(storedEmail);

        reportTypeGroup = findViewById(R.id.radio_report_type);

        // The send report Button:
        ((Button) findViewById(R.id.send_report_button))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Get the values from the UI inputs:
                        String emailStr = emailField.getText().toString();

                        //Reset any errors:
                        emailField.setError(null);
                        boolean isValid = true;
                        View focusView = null;

                        // Let's determine if the user entered a valid email address:
                        if (TextUtils.isEmpty(emailStr)) {
                            // An empty field gets the "required" error and skips the format check,
                            // so only one error shows.
                            emailField.setError(getString(R.string.error_field_required));
                            focusView = emailField;
                            isValid = false;
                        }
                        else if(!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
                            emailField.setError(getString(R.string.error_invalid_email));
                            focusView = emailField;
                            isValid = false;
                        }

                        // If we have a problem with the user's input:
                        if (!isValid) {

                            // Let's focus on the problematic field:
                            focusView.requestFocus();
                        }
                        else {
                            // Let's store the latest email address in SharedPreferences:
                            SharedPreferences.Editor editor = preferences.edit();
                            // The address is stored only once it has passed validation. apply()
                            // writes in the background without blocking the click.
                            editor.putString("reportsEmail", emailStr);
                            editor.apply();
                        }

                        // Only move forward if there are no errors:
                        if(isValid) {

                            // Get what report type the user has requested:
                            RadioButton selectedTypeBtn = (RadioButton)
                                    findViewById(reportTypeGroup.getCheckedRadioButtonId());
                            // With no radio button checked, the id is -1 and selectedTypeBtn is
                            // null. The report type sent is the button's tag, not its label, so
                            // every button needs a tag.
                            String reportType = selectedTypeBtn.getTag().toString();

                            // Send the report:
                            apiClient.getReportAPI().sendOrderSummary(emailStr, reportType)
                                    .enqueue(new ReportCallback(ReportsActivity.this));
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The Up button closes the screen. The item is still passed to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("businessName", businessName);
    }

    /**
     * Shows the outcome of a send. Nothing shows if the activity is finishing, since the reply can
     * arrive after the user has left. Both dialogs' OK buttons only dismiss.
     */
    public void showReportResult(boolean success) {

        // Only show any result if the activity isn't finishing:
        if(!isFinishing()) {

            // Was the report sent?
            if (success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReportsActivity.this);
                builder.setTitle(getString(R.string.report_sent_dialog_title));
                builder.setMessage(getString(R.string.report_sent_dialog_content));
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // No further action required
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.show();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReportsActivity.this);
                builder.setTitle(getString(R.string.error_sorry));
                builder.setMessage(getString(R.string.error_something_went_wrong));
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No further action required
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        }
    }

    public void onStop() {
        super.onStop();
        // This stops the timer firing while the screen is not visible.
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
        // Cancelling first makes start() begin a full new countdown instead of continuing the old
        // one.
        inactivityTimer.cancel();
        inactivityTimer.start();
    }
}
