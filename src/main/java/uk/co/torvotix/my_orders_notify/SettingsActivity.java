package uk.co.torvotix.my_orders_notify;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import app.fulfilment.callbacks.DelegatingPreferenceActivity;
import app.fulfilment.callbacks.InactivityTimer;

/**
 * Settings screen built from pref_general. It shares the inactivity timeout used by the reports
 * screen.
 */
public class SettingsActivity extends DelegatingPreferenceActivity {
    // Inactivity timer, restarted on every user interaction:
    public InactivityTimer inactivityTimer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        addPreferencesFromResource(R.xml.pref_general);

        // Bind the summary of the alert frequency preference to its
        // value, so the summary is updated whenever the value changes.
        bindPreferenceSummaryToValue(findPreference("order_alert_frequency"));

        // Automatically exit this activity if there's a period of
        // inactivity:
        inactivityTimer = new InactivityTimer(this, false, 60000, 10000);
        inactivityTimer.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // There is no break here, but this is the only case, so control still reaches super.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    public static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 for a value not in the entry values, and the summary
                // is then cleared.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            }
            else {
                // For all other preferences, set the summary to the value's simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the new value be saved.
            return true;
        }
    };

    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        // Trigger the listener immediately with the preference's current value.
        preferenceChangeListener.onPreferenceChange(
                preference, PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), "")
        );
    }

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

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        inactivityTimer.cancel();
        inactivityTimer.start();
    }
}
