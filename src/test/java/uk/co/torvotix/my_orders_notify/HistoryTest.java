/*
 * Tests the order history list, opened from the orders screen's drawer, and the detail screen
 * opened from one of its rows, against eight seeded historic orders. Each row index stands for one
 * seeded order of a given kind. The tests check the detail screen's formatted text and which of
 * its sections are shown. The remaining tests cover a failed load whose Retry loads again, and the
 * one-minute idle timer on both screens, including the detail screen closing the history screen
 * through its result.
 */
package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.StandIns;

public class HistoryTest extends AppTest {

    /** Opens the history screen from the orders screen's drawer, as a user does. */
    private static ActivityController<HistoryActivity> openHistory(OrdersActivity orders) {
        NavigationView nav = orders.findViewById(R.id.nav_view);
        orders.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_history));
        // Takes the started intent with no wait, so the drawer handler must start the activity
        // during the call. The controller is returned so tests can drive the lifecycle.
        return Robolectric.buildActivity(HistoryActivity.class, shadowOf(orders).getNextStartedActivity()).setup();
    }

    private static OrderHistoryListFragment list(HistoryActivity history) {
        return (OrderHistoryListFragment) history.getSupportFragmentManager().findFragmentById(R.id.historic_order_list_fragment);
    }

    /** Taps the history row and opens the detail screen the row asked for. */
    private static HistoricOrderDetailActivity tap(HistoryActivity history, int row) throws Exception {
        // Passes the row as both position and id, with no view.
        list(history).getListView().performItemClick(null, row, row);
        return startNext(history, HistoricOrderDetailActivity.class);
    }

    private static String text(HistoricOrderDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** A touch restarts the screen's minute; a minute without one closes it. */
    private static void closesAMinuteAfterTheLastTouch(Activity screen) {
        // 59 s, a touch, then another 59 s makes 118 s in all but only 59 s since the touch, so
        // the screen stays. Two more seconds makes 61 s, and it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        screen.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void drawerOpensHistoryAndATapShowsTheOrder() throws Exception {
        OrdersActivity orders = logIn();
        // commit() writes synchronously, so the options are in place before the history screen
        // opens. With them set, row 0's detail shows the print button and the full options.
        PreferenceManager.getDefaultSharedPreferences(orders).edit().putBoolean("printing_enabled", true)
                .putBoolean("show_item_options_and_extras_in_full", true).commit();
        HistoryActivity history = openHistory(orders).get();
        waitFor(() -> list(history).historyLoaded);
        assertEquals(View.GONE, history.progressView.getVisibility());
        // Eight rows, one per seeded historic order.
        assertEquals(8, list(history).getListView().getCount());

        HistoricOrderDetailActivity detail = tap(history, 0);
        assertEquals("HK1A01", text(detail, R.id.reference));
        assertEquals("complete", text(detail, R.id.status));
        assertEquals("Delivery", text(detail, R.id.order_type));
        // Each item is followed by its option lines, and items are separated by a blank line.
        assertEquals("1 x Margherita 12in\nSize: L\nDips: Garlic dip\nToppings: +Olives, Extra cheese\n\n1 x Tiramisu",
                text(detail, R.id.order));
        assertEquals("£2.50", text(detail, R.id.delivery_amount));
        assertEquals("£17.95", text(detail, R.id.total));
        assertEquals("Paid online with card", text(detail, R.id.payment));
        assertEquals("Priya Shah", text(detail, R.id.name));
        assertEquals("Flat 4, 27 Marine Parade, Brighton, BN2 1TL (1.8 km away)", text(detail, R.id.address));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.print_button).getVisibility());
    }

    @Test
    public void detailShowsEachKindOfOrderAndPayment() throws Exception {
        HistoryActivity history = openHistory(logIn()).get();
        waitFor(() -> list(history).historyLoaded);
        // Rows 1..5: collection unpaid, cancelled with a cancelled Stuart job, table unpaid,
        // table with a failed payment, account order.
        String[] payments = {"Customer will pay on collection", "Online payment cancelled", "Payment in person",
                "Online payment failed", "On account"};
        for (int row = 1; row <= 5; row++) {
            HistoricOrderDetailActivity detail = tap(history, row);
            assertEquals(payments[row - 1], text(detail, R.id.payment));
            assertEquals(View.GONE, detail.findViewById(R.id.print_button).getVisibility());
            // The cancellation section must show for row 2 only, and the company section for row 5
            // only.
            assertEquals(row == 2, detail.findViewById(R.id.stuart_delivery_cancellation_details).getVisibility() == View.VISIBLE);
            assertEquals(row == 5, detail.findViewById(R.id.company_details_layout).getVisibility() == View.VISIBLE);
        }
        HistoricOrderDetailActivity cancelled = tap(history, 2);
        assertEquals("customer unreachable", text(cancelled, R.id.delivery_cancellation_reason));
        HistoricOrderDetailActivity table = tap(history, 3);
        assertEquals("Table", text(table, R.id.address_label));
        assertEquals("5", text(table, R.id.address));
        assertEquals("Table Order", text(table, R.id.order_type));
        assertEquals("Northgate Dental", text(tap(history, 5), R.id.company_name));
        HistoricOrderDetailActivity charged = tap(history, 7);
        assertEquals("£3.00 - Loyalty reward", text(charged, R.id.discounts));
        // Row 7 carries two charges, a service charge and a payment surcharge.
        assertEquals(2, ((ViewGroup) charged.findViewById(R.id.order_charges_layout)).getChildCount());
        assertEquals("£0.75", text(charged, R.id.service_charge));
        assertEquals("£0.35", text(charged, R.id.payment_surcharge));
    }

    @Test
    public void failedLoadShowsConnectionErrorWhoseRetryLoads() throws Exception {
        OrdersActivity orders = logIn();
        // Nothing listens on localhost port 1, so the load fails with a connection error.
        System.setProperty("myorders.baseUrl", "http://localhost:1/merchant_api/v1/");
        HistoryActivity history = openHistory(orders).get();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        Dialog error = latestDialog();
        assertEquals(history.getString(R.string.connection_error_orders_message), message(error));
        assertFalse(list(history).historyLoaded);

        // Points the app back at the server before Retry, so the retried load succeeds.
        System.setProperty("myorders.baseUrl", StandIns.baseUrl());
        ((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(history).historyLoaded);
        assertFalse(error.isShowing());
        assertEquals(8, list(history).getListView().getCount());
    }

    @Test
    public void idleDetailClosesHistoryAndIdleHistoryCloses() throws Exception {
        ActivityController<HistoryActivity> controller = openHistory(logIn());
        HistoryActivity history = controller.get();
        waitFor(() -> list(history).historyLoaded);
        HistoricOrderDetailActivity detail = tap(history, 0);
        // Pauses and stops history, as the framework does when the detail screen covers it.
        controller.pause().stop();
        closesAMinuteAfterTheLastTouch(detail);
        assertFalse(history.isFinishing());
        returnResult(detail, history, 1000);
        // The detail screen's timeout result, once handed back, makes history finish too.
        assertTrue(history.isFinishing());

        // A fresh login and history screen checks the history screen's own timer.
        closesAMinuteAfterTheLastTouch(openHistory(logIn()).get());
    }
}
