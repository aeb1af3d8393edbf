/*
 * Checks what OrdersActivity shows once logged in: current orders with their texts and per-status
 * buttons, today's fulfilment-time strip, the closed and payment-overdue banners, update dialogs,
 * and what happens when a load fails or the session is no longer valid. The static helpers list(),
 * rows() and texts() map each order id to its drawn row and flatten a view into its visible texts,
 * and other tests reuse them. Expectations are read from the StandIns stub where possible. Tests
 * change its flags or the base URL and then press the fab to reload.
 */
package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.StandIns;
import uk.co.torvotix.my_orders_notify.api.MyOrdersAPIClient;
import uk.co.torvotix.my_orders_notify.models.Order;

/** Issue 5: the orders screen shows the business's current orders, fulfilment times and state. */
public class OrdersScreenTest extends AppTest {

    static OrderListFragment list(OrdersActivity orders) {
        return (OrderListFragment) orders.getSupportFragmentManager().findFragmentById(R.id.order_list_fragment);
    }

    /** Each listed order id with the row the list draws for it. */
    static Map<Integer, View> rows(OrdersActivity orders) {
        OrderListFragment fragment = list(orders);
        ListAdapter adapter = fragment.getListAdapter();
        // LinkedHashMap keeps adapter order. getView with a null convertView builds a fresh view
        // for every position, so rows are drawn even when they would be off screen.
        Map<Integer, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.put(((Order) adapter.getItem(i)).getId(), adapter.getView(i, null, fragment.getListView()));
        }
        return rows;
    }

    /** The texts of the visible text views (buttons with them), in drawing order. */
    static List<String> texts(View view, boolean buttonsOnly) {
        List<String> texts = new ArrayList<>();
        // A hidden view drops its whole subtree, so texts inside a GONE or INVISIBLE container are
        // never counted.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A TextView is treated as a leaf. With buttonsOnly only Buttons, which are TextViews too,
        // are kept, and any other group is searched child by child in order.
        if (view instanceof TextView && (!buttonsOnly || view instanceof Button)) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), buttonsOnly));
            }
        }
        return texts;
    }

    /** "H:MM" as the strip shows it (the seed's times are whole hours past 90 minutes). */
    static String duration(String time) {
        // Example: "02:00" is 120 minutes, over 90, so it shows as 120 / 60 = "2 hrs", while
        // "01:30" is 90 and shows "90 mins". The integer division drops any leftover minutes.
        int minutes = Integer.parseInt(time.split(":")[0]) * 60 + Integer.parseInt(time.split(":")[1]);
        return minutes <= 90 ? minutes + " mins" : minutes / 60 + " hrs";
    }

    @Test
    public void listsTheCurrentOrdersWithTheirTimesAndState() throws Exception {
        OrdersActivity orders = logIn();
        // Waiting for the progress indicator to go means the first load has finished before the
        // rows are read.
        waitFor(() -> orders.updateProgress.getVisibility() == View.GONE);

        Map<Integer, View> rows = rows(orders);
        // The stand-in's current orders: all but the finished ones (201 to 208).
        assertEquals(IntStream.rangeClosed(101, 117).boxed().collect(Collectors.toSet()), rows.keySet());
        // Each kind of order as the adapter draws it, against the stand-in's data.
        Map<Integer, String> expected = Map.ofEntries(
                Map.entry(101, "New Delivery Order|Delivery expected at:|ASAP (Expected: |Items: 4|Paid|Deliver to:|Flat 4, 27 Marine Parade, Brighton, BN2 1TL (1.8 km away)"),
                Map.entry(102, "New Collection Order|Customer collecting at:|Items: 3|Payment due"),
                Map.entry(103, "New Quick Collect Order|Customer arriving in:|7-12 mins|Paid"),
                Map.entry(104, "New Table Order|Items: 5|Payment due|Table|12"),
                Map.entry(105, "New Account Order for Northgate Dental|Account number:|ACC-1042|Address on account"),
                Map.entry(106, "Delivery order for Dan Whitfield|(Overdue)|Payment due"),
                Map.entry(109, "Order for table 3|Paid|Table|3"),
                Map.entry(110, "Delivery order for Brightwave Studios"),
                Map.entry(117, "Delivery order for Jonah Burke|Stuart pickup at:"),
                Map.entry(112, "HK3F21|Deliver to Mei Lin, BN2 1FJ|884188|Driver Assigned|Driver ETA:"),
                Map.entry(115, "HK3C6D|no courier available|No couriers available near the pickup point"),
                Map.entry(116, "HK4B3E|address out of range"));
        // Each expected entry is split on | and every piece must appear in the row's joined texts.
        // This lets partial phrases such as "ASAP (Expected: " match text with a time appended.
        for (Map.Entry<Integer, String> entry : expected.entrySet()) {
            String row = String.join("|", texts(rows.get(entry.getKey()), false));
            for (String text : entry.getValue().split("\\|")) {
                assertTrue(row + " lacks " + text, row.contains(text));
            }
        }
        for (int id = 101; id <= 110; id++) {
            JsonObject order = StandIns.order(id);
            assertTrue(texts(rows.get(id), false).contains("£" + order.get("amount").getAsString()));
        }

        // The strip shows today's times; a tap opens the fulfilment screen.
        JsonObject today = StandIns.tradingDay(LocalDate.now().getDayOfWeek().name());
        assertEquals(List.of("Collection: " + duration(today.get("collection_fulfilment_time").getAsString()),
                "Delivery: " + duration(today.get("delivery_fulfilment_time").getAsString()),
                "Quick Collect: " + today.get("beat_the_queue_fulfilment_time").getAsString() + " mins"),
                texts(orders.findViewById(R.id.fulfilment_times_layout), false));
        orders.findViewById(OrdersActivity.collectionTimeViewId).performClick();
        // The started intent is read but not run, so only the target activity is checked.
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(FulfilmentTimeActivity.class.getName(), next.getComponent().getClassName());

        // Open and paid up: no banners; the list shows and the progress indicator has gone.
        assertEquals(View.GONE, orders.closedBanner.getVisibility());
        assertEquals(View.GONE, orders.paymentOverdueBanner.getVisibility());
        assertEquals(View.VISIBLE, list(orders).listContainer.getVisibility());
        assertEquals(View.VISIBLE, orders.fab.getVisibility());
    }

    @Test
    public void aDayWithoutCollectionStillListsNewOrders() throws Exception {
        OrdersActivity orders = logIn();
        StandIns.setTodaysTime("collection_fulfilment_time", null);
        int id = NewOrdersTest.placeOrder();
        orders.fab.performClick();
        waitFor(() -> rows(orders).containsKey(id));
        // Two children show the strip simply leaves out the collection entry, while the new order
        // is still listed.
        assertEquals(2, ((ViewGroup) orders.findViewById(R.id.fulfilment_times_layout)).getChildCount());
    }

    @Test
    public void missingSessionDetailsEndTheScreenWithTheEmail() {
        // The intent carries the email, token and business name but not the rest of the session.
        // create() alone is enough for the screen to finish and hand the email back.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("email", "manager@harbourkitchen.example")
                .putExtra("authToken", "token").putExtra("businessName", "Harbour Kitchen");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, intent).create().get();
        assertTrue(orders.isFinishing());
        assertEquals("manager@harbourkitchen.example", shadowOf(orders).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void eachRowLayoutShowsTheButtonsOfItsStatus() throws Exception {
        OrdersActivity orders = logIn();
        Map<String, List<String>> buttons = Map.of(
                "acceptance_pending", List.of("Accept", "Reject", "Details"),
                "accepted", List.of("Complete", "Details"),
                "delivery_job_in_progress", List.of("Details"),
                "delivery_job_complete", List.of("Complete", "Details"),
                "delivery_job_cancelled", List.of("Mark as cancelled", "Details"),
                "delivery_job_rejected", List.of("Mark as cancelled", "Details"));
        for (Map.Entry<Integer, View> row : rows(orders).entrySet()) {
            String status = StandIns.orderStatus(row.getKey());
            // The message names the order and its status, so a failure shows which row drew the
            // wrong buttons.
            assertEquals(row.getKey() + " " + status, buttons.get(status), texts(row.getValue(), true));
        }
    }

    @Test
    public void bannersShowWhenClosedByHandOrPaymentIsOverdue() throws Exception {
        OrdersActivity orders = logIn();
        assertEquals(200, orders.apiClient.getSettingsAPI().updateTradingStatus("closed").execute().code());
        orders.fab.performClick();
        waitFor(() -> orders.closedBanner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, orders.paymentOverdueBanner.getVisibility());

        orders.apiClient.getSettingsAPI().updateTradingStatus("open").execute();
        // Reopening and setting the overdue flag together checks the banners independently: closed
        // goes away while overdue appears.
        StandIns.setBusinessFlag("payment_overdue", true);
        orders.fab.performClick();
        waitFor(() -> orders.closedBanner.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, orders.paymentOverdueBanner.getVisibility());
    }

    @Test
    public void requiredUpdateLogsOut() throws Exception {
        OrdersActivity orders = logIn();
        StandIns.setBusinessFlag("app_update_required", true);
        orders.fab.performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(message(latestDialog()).startsWith("This version of My Orders is no longer supported."));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(orders::isFinishing);
        assertEquals(StandIns.business().get("email").getAsString(),
                shadowOf(orders).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void recommendedUpdateShowsOncePerVersion() throws Exception {
        OrdersActivity orders = logIn();
        StandIns.setBusinessFlag("app_update_recommended", true);
        StandIns.setRecommendedAppVersion("2.0");
        orders.fab.performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        Dialog recommended = latestDialog();
        assertEquals("Update available", ((TextView) recommended.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(message(recommended).startsWith("A new version of My Orders is available."));
        ((AlertDialog) recommended).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The same version again: no dialog.
        List<Order> before = orders.orders;
        orders.fab.performClick();
        waitFor(() -> orders.orders != before);
        // The latest dialog is still the same object and stays dismissed, so no second dialog was
        // built for version 2.0.
        assertSame(recommended, latestDialog());
        assertFalse(recommended.isShowing());

        // A different recommended version brings the dialog back, so what is remembered is the
        // version last shown.
        StandIns.setRecommendedAppVersion("2.1");
        orders.fab.performClick();
        waitFor(() -> latestDialog() != recommended && latestDialog().isShowing());
        assertTrue(message(latestDialog()).startsWith("A new version of My Orders is available."));
    }

    @Test
    public void failedLoadCountsDownAndRefetches() throws Exception {
        OrdersActivity orders = logIn();
        // The server can't be reached: every screen's client shares the address.
        int closedPort;
        // The socket is closed at once, leaving a free port that nothing listens on, so
        // connections are refused quickly.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("myorders.baseUrl", "http://localhost:" + closedPort + "/merchant_api/v1/");
        // A new MyOrdersAPIClient is built after each property change so the address takes effect;
        // the instance itself is not kept.
        new MyOrdersAPIClient(orders);

        // Cancel stops the countdown: nothing is fetched when it would have ended.
        orders.fab.performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        Dialog cancelled = latestDialog();
        ((AlertDialog) cancelled).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling 30 seconds on the main looper runs well past the countdown. The same dialog still
        // being the latest shows no retry fired after cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertSame(cancelled, latestDialog());

        orders.fab.performClick();
        waitFor(() -> latestDialog() != cancelled);
        Dialog retry = latestDialog();
        // Either 20 or 19 is accepted because the countdown may already have ticked once when the
        // message is read. Five seconds later it reads 15 or 14.
        assertTrue(message(retry).matches("Retrying in (20|19) seconds"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(message(retry).matches("Retrying in (15|14) seconds"));

        // The server is back when the countdown ends: the list is fetched again.
        System.setProperty("myorders.baseUrl", StandIns.baseUrl());
        new MyOrdersAPIClient(orders);
        List<Order> before = orders.orders;
        // The remaining 15 seconds end the countdown with the server restored, so the refetch
        // succeeds and the retry dialog closes without a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> orders.orders != before);
        assertFalse(retry.isShowing());
        assertSame(retry, latestDialog());
    }

    @Test
    public void unauthorisedLoadEndsTheScreenWithTheEmail() throws Exception {
        OrdersActivity orders = logIn();
        // The session is no longer known to the server.
        StandIns.reset();
        orders.fab.performClick();
        waitFor(orders::isFinishing);
        assertEquals(OrdersActivity.RESULT_OK, shadowOf(orders).getResultCode());
        assertEquals(StandIns.business().get("email").getAsString(),
                shadowOf(orders).getResultIntent().getStringExtra("email"));
    }
}
