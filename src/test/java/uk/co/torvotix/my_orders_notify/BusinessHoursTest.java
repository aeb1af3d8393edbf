/*
 * Drives the business hours screen, opened from the orders screen's drawer, through viewing,
 * editing, validating and saving one trading week. Each save is checked against the StandIns
 * server's stored days. The helpers open the screen, pick a time through the picker a field opens,
 * and choose a menu item; each one idles the main looper so the screen's posted work runs. The
 * per-day field arrays are indexed Monday first: index 0 is monday, 2 is wednesday and 6 is
 * sunday.
 */
package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import stubs.StandIns;

public class BusinessHoursTest extends AppTest {

    /** Opens the screen from the orders screen's drawer, once the trading days are in. */
    static BusinessHoursActivity openFromDrawer(OrdersActivity orders) throws Exception {
        NavigationView drawer = orders.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_business_hours, 0);
        BusinessHoursActivity screen = startNext(orders, BusinessHoursActivity.class);
        // editedDays is set once the trading days have loaded. Before that, Edit has no effect, as
        // editWaitsForTheTradingDays checks.
        waitFor(() -> screen.editedDays != null);
        return screen;
    }

    /** Taps a time field and picks a time in the picker it opens. */
    static void pick(BusinessHoursActivity screen, View field, int hour, int minute) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is shown as a fragment tagged with the field's own view tag, so that tag
        // finds the right dialog.
        TimePickerDialog picker = (TimePickerDialog) screen.getSupportFragmentManager().findFragmentByTag((String) field.getTag());
        // Calls the screen's listener directly instead of tapping inside the picker. The final 0
        // is the seconds.
        screen.onTimeSet(picker, hour, minute, 0);
    }

    static void menu(BusinessHoursActivity screen, int id) {
        // The RoboMenuItem carries only the id, which is all the screen needs to pick the action.
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editWaitsForTheTradingDays() throws Exception {
        OrdersActivity orders = logIn();
        // A server that takes the request for the trading days and doesn't answer yet.
        try (ServerSocket slow = new ServerSocket(0)) {
            System.setProperty("myorders.baseUrl", "http://localhost:" + slow.getLocalPort() + "/merchant_api/v1/");
            ((NavigationView) orders.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_business_hours, 0);
            BusinessHoursActivity screen = startNext(orders, BusinessHoursActivity.class);
            menu(screen, R.id.edit);
            // Edit was chosen before the days arrived, so the screen must stay out of edit mode.
            assertFalse(screen.editing);
        }
    }

    @Test
    public void changedDinnerClosingTimeIsSaved() throws Exception {
        OrdersActivity orders = logIn();
        BusinessHoursActivity screen = openFromDrawer(orders);
        // Outside edit mode, the text shows monday's seed closing time and the input is hidden.
        assertEquals("23:59", screen.dinnerClosingTexts[0].getText().toString());
        assertEquals(View.GONE, screen.dinnerClosingInputs[0].getVisibility());

        menu(screen, R.id.edit);
        assertEquals(View.VISIBLE, screen.dinnerClosingInputs[0].getVisibility());
        pick(screen, screen.dinnerClosingInputs[0], 22, 30);
        assertEquals("22:30", screen.dinnerClosingInputs[0].getText().toString());
        menu(screen, R.id.save);
        // The save is confirmed by reading monday from the StandIns server, not from the screen.
        waitFor(() -> "22:30".equals(StandIns.tradingDay("monday").get("dinner_closing_time").getAsString()));
        waitFor(() -> "The business hours have been updated.".equals(message(latestDialog())));

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Records the request count so that only requests made after the result is returned are
        // searched. The orders screen is expected to fetch the orders again.
        int before = StandIns.requests().size();
        returnResult(screen, orders, 8000);
        waitFor(() -> StandIns.requests().subList(before, StandIns.requests().size()).contains("GET /merchant_api/v1/orders"));
    }

    @Test
    public void pickedAndSavedTimesAreValidated() throws Exception {
        BusinessHoursActivity screen = openFromDrawer(logIn());
        menu(screen, R.id.edit);
        pick(screen, screen.lunchClosingInputs[0], 15, 30);
        assertEquals("The lunch closing time must be before the dinner opening time.", message(latestDialog()));
        pick(screen, screen.dinnerClosingInputs[0], 14, 0);
        assertEquals("The closing time must be after the opening time.", message(latestDialog()));
        pick(screen, screen.lunchOpeningInputs[0], 15, 0);
        assertEquals("The lunch opening time must be before the dinner opening time.", message(latestDialog()));
        // All three picks were rejected, so none of them counts as a change.
        assertFalse(screen.hasUnsavedChanges());

        // A closed session is not checked: with dinner closed, lunch may run past its opening.
        screen.dinnerOpenSwitches[0].performClick();
        // With dinner switched off, a lunch closing of 18:00 is accepted.
        pick(screen, screen.lunchClosingInputs[0], 18, 0);
        assertEquals("18:00", screen.lunchClosingInputs[0].getText().toString());

        // Dinner opening inside lunch, picked while lunch is closed, fails on Save once lunch opens.
        for (int day : new int[]{3, 1}) {
            screen.lunchOpenSwitches[day].performClick();
            pick(screen, screen.dinnerOpeningInputs[day], 10, 0);
            screen.lunchOpenSwitches[day].performClick();
        }
        int before = StandIns.requests().size();
        menu(screen, R.id.save);
        assertEquals("Tuesday: The lunch closing time must be before the dinner opening time.", message(latestDialog()));
        // settle gives any stray save request time to reach the server. The count must not grow,
        // so a failed check sends nothing.
        settle();
        assertEquals(before, StandIns.requests().size());
    }

    @Test
    public void switchClosesSessionAndSaveKeepsIt() throws Exception {
        BusinessHoursActivity screen = openFromDrawer(logIn());
        menu(screen, R.id.edit);
        screen.dinnerOpenSwitches[6].performClick();
        assertEquals("Closed", screen.dinnerOpenStatusTexts[6].getText().toString());
        assertEquals("-", screen.dinnerOpeningInputs[6].getText().toString());
        assertEquals("-", screen.dinnerClosingInputs[6].getText().toString());
        menu(screen, R.id.save);
        waitFor(() -> !StandIns.tradingDay("sunday").get("open_for_dinner").getAsBoolean());
        // Only dinner is closed; Sunday lunch stays open on the server.
        assertTrue(StandIns.tradingDay("sunday").get("open_for_lunch").getAsBoolean());

        // A minute without a touch closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(screen.isFinishing());
        // The default of false means the check fails unless the screen put the extra as true.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("inactivityTimerExpired", false));
    }

    @Test
    public void unsavedChangesAskBeforeCancelAndLeaving() throws Exception {
        BusinessHoursActivity screen = openFromDrawer(logIn());
        menu(screen, R.id.edit);
        pick(screen, screen.dinnerOpeningInputs[2], 17, 0);
        menu(screen, R.id.cancel);
        AlertDialog cancel = (AlertDialog) latestDialog();
        assertEquals("You have made changes that have not been applied yet.\n\nCancel anyway?", message(cancel));
        // Confirming Cancel drops the edit. Edit mode ends and wednesday's loaded 15:00 shows
        // again.
        FulfilmentTimeTest.click(cancel, DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.editing);
        assertEquals("15:00", screen.dinnerOpeningTexts[2].getText().toString());
        assertEquals(View.VISIBLE, screen.dinnerOpeningTexts[2].getVisibility());

        menu(screen, R.id.edit);
        pick(screen, screen.dinnerOpeningInputs[2], 17, 0);
        screen.onBackPressed();
        AlertDialog leave = (AlertDialog) latestDialog();
        assertEquals("You have made changes that have not been applied yet.\n\nLeave anyway?", message(leave));
        // Negative keeps the screen open. Positive on the second Back then finishes it without
        // saving.
        FulfilmentTimeTest.click(leave, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        FulfilmentTimeTest.click((AlertDialog) latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // The default of true means this fails unless the screen put the extra as false.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("businessHoursUpdated", true));
        assertEquals("15:00", StandIns.tradingDay("wednesday").get("dinner_opening_time").getAsString());
    }
}
