package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

/** Issue 7: accept, reject, complete and cancel orders from the list and the detail screen. */
public class OrderActionsTest extends AppTest {

    @After
    public void unplugPrinter() throws Exception {
        ReceiptPrintingTest.unplugPrinter();
    }

    /** The row the orders list draws for that order, as the list lays out all its rows. */
    static View row(OrdersActivity orders, int orderId) {
        OrderListFragment fragment = (OrderListFragment) orders.getSupportFragmentManager().findFragmentById(R.id.order_list_fragment);
        ListView list = fragment.getListView();
        // populateItems makes the ListView create its child views; without it getChildAt would
        // have nothing to return.
        shadowOf(list).populateItems();
        for (int i = 0; i < fragment.orders.size(); i++) {
            if (fragment.orders.get(i).getId() == orderId) {
                // The index in fragment.orders is used as the child index, so the fragment's list
                // and the laid-out children must line up one to one.
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for order " + orderId);
    }

    static boolean shown(View view, int id) {
        return view.findViewById(id).isShown();
    }

    static void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work posted by the click before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the order's details from the details button of its row, as the staff do. */
    static OrderDetailActivity openDetails(OrdersActivity orders, int orderId, int detailsButton) throws Exception {
        row(orders, orderId).findViewById(detailsButton).performClick();
        return startNext(orders, OrderDetailActivity.class);
    }

    @Test
    public void acceptsNewOrderFromItsRow() throws Exception {
        OrdersActivity orders = logIn();
        row(orders, 101).findViewById(R.id.order_accept_button).performClick();

        waitFor(() -> "accepted".equals(StandIns.orderStatus(101)));
        waitFor(() -> shown(row(orders, 101), R.id.accepted_order_actions));
        assertFalse(shown(row(orders, 101), R.id.new_order_actions));
        assertTrue(StandIns.requests().contains(
                "PATCH /merchant_api/v1/orders/101 {current_status=acceptance_pending, new_status=accepted}"));
    }

    @Test
    public void rowButtonsSendTheirStatus() throws Exception {
        OrdersActivity orders = logIn();
        Object[][] cases = {
                {102, R.id.order_reject_button, "rejected"},
                {106, R.id.order_complete_button, "complete"},
                {114, R.id.delivery_order_complete_button, "complete"},
                {115, R.id.delivery_order_cancelled_button, "cancelled"},
                {116, R.id.delivery_order_cancelled_button, "cancelled"},
        };
        for (Object[] c : cases) {
            row(orders, (int) c[0]).findViewById((int) c[1]).performClick();
            waitFor(() -> c[2].equals(StandIns.orderStatus((int) c[0])));
            // settle() lets the list redraw before the next row is looked up, since a row's
            // buttons change with its status.
            settle();
        }
    }

    @Test
    public void detailButtonsReturnTheirActionsAndTheStatusIsSent() throws Exception {
        OrdersActivity orders = logIn();
        Object[][] cases = {
                // order, details button on its row, the action button its status shows, a button it hides, the status sent
                {102, R.id.new_order_details_button, R.id.order_accept_button, R.id.order_cancel_button, "accepted"},
                {104, R.id.new_order_details_button, R.id.order_reject_button, R.id.order_mark_as_complete_button, "rejected"},
                {106, R.id.accepted_order_details_button, R.id.order_mark_as_complete_button, R.id.order_accept_button, "complete"},
                {115, R.id.delivery_order_details_button, R.id.order_mark_as_cancelled_button, R.id.order_cancel_button, "cancelled"},
                {116, R.id.delivery_order_details_button, R.id.order_mark_as_cancelled_button, R.id.order_mark_as_complete_button, "cancelled"},
        };
        for (Object[] c : cases) {
            OrderDetailActivity detail = openDetails(orders, (int) c[0], (int) c[1]);
            assertEquals(c[0], detail.order.getId());
            assertTrue(shown(detail.getWindow().getDecorView(), (int) c[2]));
            assertFalse(shown(detail.getWindow().getDecorView(), (int) c[3]));
            detail.findViewById((int) c[2]).performClick();
            // The detail screen only finishes here. The status is waited for after returnResult
            // hands its result to the orders screen, which sends it.
            assertTrue(detail.isFinishing());
            returnResult(detail, orders, 4000);
            waitFor(() -> c[4].equals(StandIns.orderStatus((int) c[0])));
            settle();
        }

        // Cancel asks first: kept, nothing is sent and the screen stays; confirmed, it is cancelled.
        OrderDetailActivity detail = openDetails(orders, 107, R.id.accepted_order_details_button);
        detail.findViewById(R.id.order_cancel_button).performClick();
        assertEquals(detail.getString(R.string.cancel_order_confirmation_message), message(latestDialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertFalse(detail.isFinishing());
        assertEquals("accepted", StandIns.orderStatus(107));
        detail.findViewById(R.id.order_cancel_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        returnResult(detail, orders, 4000);
        waitFor(() -> "cancelled".equals(StandIns.orderStatus(107)));
    }

    @Test
    public void staleStatusShowsTheFailureDialog() throws Exception {
        OrdersActivity orders = logIn();
        // A double tap: both taps send the status the row was drawn with; the second is stale.
        View accept = row(orders, 103).findViewById(R.id.order_accept_button);
        accept.performClick();
        accept.performClick();

        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(orders.getString(R.string.update_order_status_failure_message), message(latestDialog()));
        // The stored status is accepted, so the first tap went through and the failure dialog
        // belongs to the second, stale request.
        assertEquals("accepted", StandIns.orderStatus(103));
    }

    @Test
    public void acceptOpensTheDetailsThatPrintWhenTheSettingsSaySo() throws Exception {
        // All three preferences are committed before logIn so the orders screen reads them from
        // the start, and pairPrinter gives auto print a device to print to.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_order_details_on_accept", true)
                .putBoolean("printing_enabled", true).putBoolean("auto_print", true).commit();
        ReceiptPrintingTest.pairPrinter();
        OrdersActivity orders = logIn();
        row(orders, 104).findViewById(R.id.order_accept_button).performClick();

        OrderDetailActivity detail = startNext(orders, OrderDetailActivity.class);
        assertEquals(104, detail.order.getId());
        // The detail screen already holds the order as accepted, so accepting finished before the
        // details opened.
        assertEquals("accepted", detail.order.getStatus());
        assertTrue(shown(detail.getWindow().getDecorView(), R.id.order_mark_as_complete_button));
        // The reference line in the printed receipt shows that auto print ran when the details
        // opened.
        assertTrue(ReceiptPrintingTest.printed().contains("Reference: HK60E2\n"));
    }
}
