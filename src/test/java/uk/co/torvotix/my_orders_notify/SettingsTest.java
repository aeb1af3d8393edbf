package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import stubs.StandIns;

/** Issue 11: settings, opening and closing the shop, and the drawer's way to every screen. */
public class SettingsTest extends AppTest {

    /** Opens the settings screen from the orders screen's drawer. */
    private static SettingsActivity openSettings(OrdersActivity orders) throws Exception {
        DrawerLayout drawer = orders.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so its menu can be used at once with no
        // animation frames to run.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView navigation = orders.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return startNext(orders, SettingsActivity.class);
    }

    /** Clicks the row of the preference with that key, as a touch on the settings list does. */
    private static void clickPreference(SettingsActivity settings, String key) {
        // The rows of a preference screen sit in the list with the platform's id, and each adapter
        // item is a Preference.
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // The row's position is also passed as its id; no row view is given.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A key with no row, such as a preference not on this screen, fails the test here rather
        // than clicking nothing.
        throw new AssertionError("no preference " + key);
    }

    /** Logs in through the form like AppTest.logIn, keeping the orders screen's lifecycle. */
    private static ActivityController<OrdersActivity> logInKeepingLifecycle() throws Exception {
        // Same steps as AppTest.logIn, but the controller is returned so the test can drive the
        // orders screen's lifecycle itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.emailField.setText(StandIns.business().get("email").getAsString());
        login.passwordField.setText(StandIns.business().get("password").getAsString());
        login.findViewById(R.id.log_in_button).performClick();
        Intent[] next = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
        // a local variable.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        ActivityController<OrdersActivity> screen = Robolectric.buildActivity(OrdersActivity.class, next[0]).setup();
        // Orders are loaded in the background; the list is null until they arrive.
        waitFor(() -> screen.get().orders != null);
        return screen;
    }

    /**
     * Picks an entry of the open list preference's dialog. The dialog's decor view is never
     * attached here, so the dismissal ListPreference posts to it is run by hand.
     */
    private static void choose(int entry) {
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(entry);
        choices.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The back press must finish settings before its result can be handed on; 5000 is the request
     * code the drawer uses for settings.
     */
    private static void closeSettings(SettingsActivity settings, OrdersActivity orders) {
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        returnResult(settings, orders, 5000);
    }

    @Test
    public void turningOpenForBusinessOffClosesTheShopAndShowsTheBanner() throws Exception {
        OrdersActivity orders = logIn();
        // While the shop is open, the banner is gone.
        assertEquals(View.GONE, orders.closedBanner.getVisibility());
        SettingsActivity settings = openSettings(orders);
        clickPreference(settings, "open_for_business");
        closeSettings(settings, orders);

        waitFor(StandIns::manuallyClosed);
        waitFor(() -> orders.closedBanner.getVisibility() == View.VISIBLE);

        // Turned back on, the shop opens again.
        settings = openSettings(orders);
        // The switch was saved as off, so a second click turns it back on.
        assertFalse(((SwitchPreference) settings.findPreference("open_for_business")).isChecked());
        clickPreference(settings, "open_for_business");
        closeSettings(settings, orders);
        waitFor(() -> !StandIns.manuallyClosed());
        waitFor(() -> orders.closedBanner.getVisibility() == View.GONE);
    }

    @Test
    public void onlyChangedSettingsReachTheServerAndTheAlertTimer() throws Exception {
        ActivityController<OrdersActivity> screen = logInKeepingLifecycle();
        OrdersActivity orders = screen.get();
        // Android pauses and stops the orders screen under settings, and hands it the result
        // before resuming it.
        SettingsActivity settings = openSettings(orders);
        screen.pause().stop();
        closeSettings(settings, orders);
        // Closing settings without a change starts no alert timer.
        assertNull(orders.pollTimer);
        screen.restart().resume();
        settle();
        // A settings result with nothing changed sends no status update.
        assertTrue(StandIns.requests().stream().noneMatch(r -> r.contains("settings/update_status")));

        settings = openSettings(orders);
        screen.pause().stop();
        ListPreference frequency = (ListPreference) settings.findPreference("order_alert_frequency");
        // The list's summary shows the chosen entry's label, here the default one.
        assertEquals("Every 2 minutes", frequency.getSummary());
        clickPreference(settings, "order_alert_frequency");
        choose(0);
        assertEquals("Every minute", frequency.getSummary());
        closeSettings(settings, orders);
        // The timer the result started is kept, to show after the resume that it was cancelled.
        Timer restarted = orders.pollTimer;
        // The first entry's value is the period in milliseconds: one minute is "60000".
        assertEquals("60000", orders.orderAlertFrequency);
        screen.restart().resume();
        // One alert timer runs after the resume: the one the result started is cancelled.
        assertNotSame(restarted, orders.pollTimer);
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
        // the earlier timer is stopped.
        assertThrows(IllegalStateException.class, () -> restarted.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));

        settings = openSettings(orders);
        screen.pause().stop();
        clickPreference(settings, "order_alert_frequency");
        choose(3);
        closeSettings(settings, orders);
        screen.restart().resume();
        // After choosing the fourth entry no alert timer is left running.
        assertNull(orders.pollTimer);
    }

    @Test
    public void aMinuteWithoutATouchClosesSettings() throws Exception {
        SettingsActivity settings = openSettings(logIn());
        // Fifty idle seconds stay inside the one-minute limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        long now = SystemClock.uptimeMillis();
        // A touch restarts the countdown: after 50 more seconds it is 50 s since the touch, and
        // the screen stays open; 11 more makes 61 s, past the minute.
        settings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertFalse(settings.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        OrdersActivity orders = logIn();
        NavigationView navigation = orders.findViewById(R.id.nav_view);
        // Each row holds the drawer item, the screen it must start and the expected request code;
        // -1 means the screen was started without asking for a result.
        Object[][] items = {
                {R.id.nav_settings, SettingsActivity.class, 5000},
                {R.id.nav_history, HistoryActivity.class, -1},
                {R.id.nav_reports, ReportsActivity.class, -1},
                {R.id.nav_business_hours, BusinessHoursActivity.class, 8000},
        };
        for (Object[] item : items) {
            navigation.getMenu().performIdentifierAction((int) item[0], 0);
            ShadowActivity.IntentForResult next = shadowOf(orders).peekNextStartedActivityForResult();
            assertEquals(((Class<?>) item[1]).getName(), next.intent.getComponent().getClassName());
            assertEquals(item[2], next.requestCode);
            if (item[2].equals(-1)) {
                // Screens started without a result get the business name as an extra.
                assertEquals("Harbour Kitchen", next.intent.getStringExtra("businessName"));
            }
            // Starting the screen takes its intent off the queue, so the next peek sees only the
            // next item's intent.
            startNext(orders, (Class<? extends android.app.Activity>) item[1]);
        }
        navigation.getMenu().performIdentifierAction(R.id.nav_my_orders, 0);
        // My Orders is the screen already showing, so choosing it starts nothing.
        assertNull(shadowOf(orders).getNextStartedActivity());

        navigation.getMenu().performIdentifierAction(R.id.nav_log_out, 0);
        // Logging out asks for confirmation in a dialog instead of leaving at once.
        assertEquals(orders.getString(R.string.log_out_confirmation), message(latestDialog()));
    }
}
