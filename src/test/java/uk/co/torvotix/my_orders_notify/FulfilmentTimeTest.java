/*
 * Exercises the fulfilment time screen, opened by tapping the orders screen's first time. It
 * covers choosing collection, delivery and quick-collect times, applying them to the StandIns
 * server, and leaving with or without changes. Expected values are read from the seed for today's
 * or tomorrow's weekday, so the tests pass on any day. Collection and delivery times are each
 * split over two RadioGroups that act as one choice. checked asserts that at most one of them is
 * checked, and otherGroupTime picks a time from the other group so a click has to clear the first.
 */
package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;

import stubs.StandIns;

public class FulfilmentTimeTest extends AppTest {

    /** The stand-in's value of a trading day: 0 is today, 1 tomorrow. */
    static String seed(int fromToday, String key) {
        // Gives the full English name, for example Tuesday when fromToday is 1 and today is
        // Monday.
        String day = LocalDate.now().plusDays(fromToday).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        return StandIns.tradingDay(day).get(key).getAsString();
    }

    /** Taps the orders screen's first time and opens the fulfilment screen once its days are in. */
    static FulfilmentTimeActivity openFromOrders(OrdersActivity orders) throws Exception {
        LinearLayout times = orders.findViewById(R.id.fulfilment_times_layout);
        waitFor(() -> times.getChildCount() > 0);
        times.getChildAt(0).performClick();
        FulfilmentTimeActivity screen = startNext(orders, FulfilmentTimeActivity.class);
        // tradingDays is set once the screen's load has finished.
        waitFor(() -> screen.tradingDays != null);
        return screen;
    }

    /** The time checked across the groups of one choice, which hold one check at most. */
    static String checked(RadioGroup... groups) {
        String time = null;
        for (RadioGroup group : groups) {
            // An id of -1 means nothing is checked in that group.
            if (group.getCheckedRadioButtonId() != -1) {
                // A second checked group fails here, which enforces one check across the pair.
                assertNull(time);
                // Each radio button's tag holds its time string, such as "02:30".
                time = (String) group.findViewById(group.getCheckedRadioButtonId()).getTag();
            }
        }
        return time;
    }

    /** A time in the other group of the pair than this one's. */
    static String otherGroupTime(String time) {
        // Zero-padded times compare correctly as strings. "02:30" is after "01:30", so it gives
        // "00:20"; "00:20" and "01:30" give "02:30".
        return time.compareTo("01:30") > 0 ? "00:20" : "02:30";
    }

    static String otherQuickCollect(String time) {
        // Any value other than "30-45" gives "30-45", so the result always differs from the input.
        return "30-45".equals(time) ? "5-10" : "30-45";
    }

    static void click(AlertDialog dialog, int button) {
        // Idling lets the button's posted work, and any dialog it opens, run before the test
        // checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedCollectionTimeIsAppliedAndShownOnOrdersScreen() throws Exception {
        OrdersActivity orders = logIn();
        FulfilmentTimeActivity screen = openFromOrders(orders);
        assertEquals(seed(0, "collection_fulfilment_time"), checked(screen.collectionRadioGroup1, screen.collectionRadioGroup2));
        assertEquals(seed(0, "delivery_fulfilment_time"), checked(screen.deliveryRadioGroup1, screen.deliveryRadioGroup2));
        assertEquals(seed(0, "beat_the_queue_fulfilment_time"), checked(screen.quickCollectRadioGroup));
        // Nothing differs yet from the loaded values, so Apply stays hidden.
        assertEquals(View.GONE, screen.applyButton.getVisibility());

        // Clicks a time other than the seed, which makes Apply appear.
        screen.collectionTimesLayout.findViewWithTag("02:30").performClick();
        assertEquals(View.VISIBLE, screen.applyButton.getVisibility());
        screen.applyButton.performClick();
        waitFor(screen::isFinishing);
        assertEquals("02:30", seed(0, "collection_fulfilment_time"));

        returnResult(screen, orders, 6000);
        LinearLayout times = orders.findViewById(R.id.fulfilment_times_layout);
        // The orders screen reloads and formats 02:30 as "2 hrs 30 mins". The reload is
        // asynchronous, so the test polls for it.
        waitFor(() -> ((TextView) times.getChildAt(0)).getText().toString().equals("Collection: 2 hrs 30 mins"));
    }

    @Test
    public void pairedGroupsKeepOneCheckAndApplyHidesWhenOriginalIsChosenBack() throws Exception {
        FulfilmentTimeActivity screen = openFromOrders(logIn());
        String collection = seed(0, "collection_fulfilment_time");
        String delivery = seed(0, "delivery_fulfilment_time");

        screen.collectionTimesLayout.findViewWithTag(otherGroupTime(collection)).performClick();
        screen.deliveryTimesLayout.findViewWithTag(otherGroupTime(delivery)).performClick();
        assertEquals(otherGroupTime(collection), checked(screen.collectionRadioGroup1, screen.collectionRadioGroup2));
        assertEquals(otherGroupTime(delivery), checked(screen.deliveryRadioGroup1, screen.deliveryRadioGroup2));

        screen.collectionTimesLayout.findViewWithTag(collection).performClick();
        assertEquals(collection, checked(screen.collectionRadioGroup1, screen.collectionRadioGroup2));
        // Delivery still differs from its loaded value, so Apply stays.
        assertEquals(View.VISIBLE, screen.applyButton.getVisibility());
        screen.deliveryTimesLayout.findViewWithTag(delivery).performClick();
        // Once both choices match the loaded values, Apply hides again. It tracks differences, not
        // clicks.
        assertEquals(View.GONE, screen.applyButton.getVisibility());

        // A minute without a touch closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("inactivityTimerExpired", false));
    }

    @Test
    public void deliverySectionIsOffWithStuart() throws Exception {
        OrdersActivity orders = logIn();
        // Set before the screen opens. The screen then hides the delivery section and uses its
        // alternative collection title.
        orders.deliveryByStuart = true;
        FulfilmentTimeActivity screen = openFromOrders(orders);
        assertEquals(View.VISIBLE, screen.collectionTimesLayout.getVisibility());
        assertEquals(View.GONE, screen.deliveryTimesLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.quickCollectTimesLayout.getVisibility());
        assertEquals("Stuart collection time", ((TextView) screen.findViewById(R.id.collection_fulfilment_times_title_text)).getText().toString());

        // Apply leaves the delivery time as it is.
        String delivery = seed(0, "delivery_fulfilment_time");
        // Picks a value that differs from the seed, so Apply appears.
        String quickCollect = otherQuickCollect(seed(0, "beat_the_queue_fulfilment_time"));
        screen.quickCollectTimesLayout.findViewWithTag(quickCollect).performClick();
        screen.applyButton.performClick();
        waitFor(screen::isFinishing);
        assertEquals(quickCollect, seed(0, "beat_the_queue_fulfilment_time"));
        assertEquals(delivery, seed(0, "delivery_fulfilment_time"));
    }

    @Test
    public void unsavedChangesAskBeforeDayChangeAndLeaving() throws Exception {
        FulfilmentTimeActivity screen = openFromOrders(logIn());
        screen.collectionTimesLayout.findViewWithTag(otherGroupTime(seed(0, "collection_fulfilment_time"))).performClick();

        Spinner days = screen.findViewById(R.id.day_spinner);
        // Wraps with % 7, so position 6 moves to 0; the test treats the next position as tomorrow.
        int tomorrow = (days.getSelectedItemPosition() + 1) % 7;
        days.setSelection(tomorrow);
        // Idling delivers the spinner's selection callback, which opens the prompt.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) latestDialog();
        assertEquals("You have changes that you have not yet applied.\n\nDo you want to continue?", message(prompt));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        // Continuing drops the pending change and loads tomorrow's seed times with Apply hidden.
        assertEquals(seed(1, "collection_fulfilment_time"), checked(screen.collectionRadioGroup1, screen.collectionRadioGroup2));
        assertEquals(seed(1, "beat_the_queue_fulfilment_time"), checked(screen.quickCollectRadioGroup));
        assertEquals(View.GONE, screen.applyButton.getVisibility());

        screen.quickCollectTimesLayout.findViewWithTag(otherQuickCollect(seed(1, "beat_the_queue_fulfilment_time"))).performClick();
        screen.onBackPressed();
        AlertDialog leave = (AlertDialog) latestDialog();
        assertEquals("You have made changes that have not been applied yet.\n\nLeave anyway?", message(leave));
        // Negative keeps the screen open. The second Back's positive button then finishes it.
        click(leave, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        click((AlertDialog) latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // The default of true means this passes only if the screen put false.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("fulfilmentTimesUpdated", true));
    }

    @Test
    public void failedLoadOffersRetryOrCancel() throws Exception {
        OrdersActivity orders = logIn();
        LinearLayout times = orders.findViewById(R.id.fulfilment_times_layout);
        waitFor(() -> times.getChildCount() > 0);
        // Stops the servers after the orders screen's times are shown, so only the fulfilment load
        // fails.
        StandIns.stop();
        try {
            times.getChildAt(0).performClick();
            FulfilmentTimeActivity screen = startNext(orders, FulfilmentTimeActivity.class);
            waitFor(() -> latestDialog() != null && latestDialog().isShowing());
            AlertDialog failed = (AlertDialog) latestDialog();
            assertEquals("The times could not be loaded.", message(failed));

            // Retry asks again; the server is still down, so the dialog comes back.
            click(failed, DialogInterface.BUTTON_POSITIVE);
            // Compares by identity, so the wait ends only when a new dialog instance is showing.
            waitFor(() -> latestDialog() != failed && latestDialog().isShowing());
            assertEquals("The times could not be loaded.", message(latestDialog()));
            click((AlertDialog) latestDialog(), DialogInterface.BUTTON_NEGATIVE);
            assertTrue(screen.isFinishing());
        } finally {
            // Restarts the servers, because later tests only reset them in startStandIns.
            StandIns.start();
        }
    }
}
