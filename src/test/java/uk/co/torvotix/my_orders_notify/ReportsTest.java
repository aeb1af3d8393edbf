package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;

import stubs.StandIns;

public class ReportsTest extends AppTest {

    /** Opens the reports screen from the orders screen's drawer, as a user does. */
    private static ReportsActivity openReports(OrdersActivity orders) throws Exception {
        NavigationView nav = orders.findViewById(R.id.nav_view);
        // The drawer's handler is called directly, so no drawer has to be opened first.
        orders.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_reports));
        return startNext(orders, ReportsActivity.class);
    }

    /**
     * The text goes into the field before the click, so the screen's check reads the new address.
     */
    private static void send(ReportsActivity reports, String email) {
        reports.emailField.setText(email);
        reports.findViewById(R.id.send_report_button).performClick();
    }

    @Test
    public void sendsTheReportForTheCheckedPeriodAndKeepsTheAddress() throws Exception {
        OrdersActivity orders = logIn();
        ReportsActivity reports = openReports(orders);
        // A screen opened before any report was sent starts with an empty address.
        assertEquals("", reports.emailField.getText().toString());
        reports.reportTypeGroup.check(R.id.report_week);
        send(reports, "owner@example.com");
        // The dialog only appears once the background send has finished, so it is awaited rather
        // than read at once.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(reports.getString(R.string.report_sent_dialog_content), message(latestDialog()));
        assertEquals(1, StandIns.outbox().size());
        assertEquals("owner@example.com", StandIns.outbox().get(0).email());
        assertEquals("week", StandIns.outbox().get(0).reportLength());

        reports.finish();
        // The address from the sent report fills the field when the screen is opened again.
        assertEquals("owner@example.com", openReports(orders).emailField.getText().toString());
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedAndNothingSent() throws Exception {
        OrdersActivity orders = logIn();
        ReportsActivity reports = openReports(orders);
        send(reports, "");
        assertEquals(reports.getString(R.string.error_field_required), reports.emailField.getError().toString());
        send(reports, "owner@example");
        assertEquals(reports.getString(R.string.error_invalid_email), reports.emailField.getError().toString());
        // Lets pending background work finish, so an empty outbox means nothing was sent.
        settle();
        assertTrue(StandIns.outbox().isEmpty());
        assertTrue(StandIns.requests().stream().noneMatch(r -> r.contains("send_order_summary")));
        reports.finish();
        ReportsActivity next = openReports(orders);
        // Neither refused address was kept for the next opening.
        assertEquals("", next.emailField.getText().toString());

        // A minute without a touch closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(next.isFinishing());
    }

    @Test
    public void refusedSendShowsTheErrorDialog() throws Exception {
        ReportsActivity reports = openReports(logIn());
        // The session ends on the server, which then answers 401.
        StandIns.reset();
        send(reports, "owner@example.com");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        Dialog dialog = latestDialog();
        assertEquals(reports.getString(R.string.error_something_went_wrong), message(dialog));
        assertTrue(StandIns.outbox().isEmpty());
        // A failed send leaves the screen open.
        assertFalse(reports.isFinishing());
    }
}
