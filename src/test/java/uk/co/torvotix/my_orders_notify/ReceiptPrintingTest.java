package uk.co.torvotix.my_orders_notify;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import app.fulfilment.callbacks.OrderReceipt;
import stubs.StandIns;
import uk.co.torvotix.my_orders_notify.models.Order;

/** Issue 8: an order's receipt printed on the Bluetooth printer, which Robolectric's shadows stand in for. */
public class ReceiptPrintingTest extends AppTest {

    static final String EMPHASIZED = "\u001b!\u0008", ENLARGED = "\u001b!\u0030", NORMAL = "\u001b!\u0000";

    private static BluetoothSocket socket;
    private static PipedInputStream paper;

    @After
    public void unplug() throws Exception {
        unplugPrinter();
    }

    /** Bluetooth on, and the app allowed to use it, with no printer paired. */
    static BluetoothAdapter enableBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Pairs a printer; what the app writes to its socket collects in a buffer large enough for receipts. */
    static void pairPrinter() throws Exception {
        BluetoothAdapter adapter = enableBluetooth();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        paper = new PipedInputStream(1 << 16);
        shadowOf(socket).setOutputStream(new PipedOutputStream(paper));
    }

    /** Ends the app's reader of the printer's replies, as a printer switched off would. */
    static void unplugPrinter() throws Exception {
        if (socket != null) {
            socket.getInputStream().close();
        }
        socket = null;
    }

    /** What the printer received since last asked. */
    static String printed() {
        try {
            byte[] bytes = new byte[paper.available()];
            paper.read(bytes);
            return new String(bytes, ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void setting(String key) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, true).commit();
    }

    /** Places an order as a customer would (sample order with changes) and waits for the list to show it. */
    static Order place(OrdersActivity orders, JsonObject changes) throws Exception {
        JsonObject order = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/new_order.json")), "UTF-8")).getAsJsonObject();
        changes.entrySet().forEach(e -> order.add(e.getKey(), e.getValue()));
        waitFor(() -> orders.pusherChannel.isSubscribed());
        String reply = new OkHttpClient().newCall(new Request.Builder().url("http://localhost:" + StandIns.httpPort() + "/stub/orders")
                .post(RequestBody.create(MediaType.parse("application/json"), order.toString())).build()).execute().body().string();
        int id = JsonParser.parseString(reply).getAsJsonObject().get("id").getAsInt();
        waitFor(() -> find(orders, id) != null);
        return find(orders, id);
    }

    static Order find(OrdersActivity orders, int id) {
        if (orders.orders != null) {
            for (Order order : orders.orders) {
                if (order.getId() == id) {
                    return order;
                }
            }
        }
        return null;
    }

    /** The receipt as the detail screen builds it from the order. */
    static String receipt(OrdersActivity orders, Order order, boolean large, boolean full, boolean singleLine) {
        return new String(new OrderReceipt(orders, order).toPrintBytes("Harbour Kitchen", large, full, singleLine), ISO_8859_1);
    }

    @Test
    public void printsTheReceiptFromTheDetailScreen() throws Exception {
        setting("printing_enabled");
        pairPrinter();
        OrdersActivity orders = logIn();
        OrderListFragment list = (OrderListFragment) orders.getSupportFragmentManager().findFragmentById(R.id.order_list_fragment);
        shadowOf(list.getListView()).performItemClick(list.orders.indexOf(find(orders, 101)));
        OrderDetailActivity detail = startNext(orders, OrderDetailActivity.class);
        detail.findViewById(R.id.print_button).performClick();

        String receipt = printed();
        assertTrue(receipt.startsWith("\u001b!\u0010\n" + StandIns.business().get("business_name").getAsString() + "\n\n" + NORMAL));
        assertTrue(receipt.contains(EMPHASIZED + "Delivery Order\n\n" + NORMAL));
        assertTrue(receipt.contains("2x \nGarlic Bread\n7.00\n"));
        assertTrue(receipt.contains("1x \nMargherita 12in L +Garlic dip ++Olives +Extra cheese\n10.50\n"));
        assertTrue(receipt.contains("DISCOUNT\n10% off first order\n1.90\n"));
        assertTrue(receipt.contains("DELIVERY AMOUNT\n2.50\n"));
        assertTrue(receipt.contains("PAYMENT SURCHARGE\n0.50\n"));
        assertTrue(receipt.contains("\u001b!\u0038PAID ONLINE\n\n20.10" + NORMAL));
    }

    @Test
    public void receiptRulesDifferByOrder() throws Exception {
        OrdersActivity orders = logIn();

        String preOrder = receipt(orders, find(orders, 102), false, false, false);
        assertTrue(preOrder.contains(ENLARGED + "** PRE-ORDER **\n" + NORMAL + EMPHASIZED + "Collection time:\n"));
        assertTrue(preOrder.contains("*** PAYMENT REQUIRED ***") && preOrder.contains("PAYMENT DUE\n\n17.70"));

        Order quickCollect = find(orders, 103);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        long created = quickCollect.getCreatedAt().getTime();
        assertTrue(receipt(orders, quickCollect, false, false, false).contains("Customer collecting:\n" + NORMAL
                + hhmm.format(new Date(created + 10 * 60000)) + " - " + hhmm.format(new Date(created + 15 * 60000))
                + "\n(10-15 mins from order time)\n"));

        String failed = receipt(orders, find(orders, 106), false, false, false);
        assertTrue(failed.contains("*** ONLINE PAYMENT FAILED ***") && failed.contains("ONLINE PAYMENT\nFAILED\n\n"));
        assertTrue(failed.contains("BAG CHARGE\n0.10\n"));

        JsonObject account = new JsonObject();
        account.addProperty("company_name", "Northgate Dental");
        account.addProperty("company_account_number", "ACC-1042");
        account.addProperty("payment_surcharge", "0.40");
        account.addProperty("service_charge", "1.20");
        String onAccount = receipt(orders, place(orders, account), false, false, false);
        assertTrue(onAccount.contains(EMPHASIZED + "Account Order\n\n"));
        assertTrue(onAccount.contains(EMPHASIZED + "Company:\n" + NORMAL + "Name: Northgate Dental\nAccount: ACC-1042\n"));
        assertTrue(onAccount.contains("SERVICE CHARGE\n1.20\n"));
        assertFalse(onAccount.contains("SURCHARGE\n") || onAccount.contains("Payment method:") || onAccount.contains("DELIVERY AMOUNT"));
        assertTrue(onAccount.contains("ORDER TOTAL\n\n16.00"));
    }

    @Test
    public void itemLinesFollowThePrintSettings() throws Exception {
        OrdersActivity orders = logIn();
        Order order = find(orders, 101);
        String pizza = "Margherita 12in L +Garlic dip ++Olives +Extra cheese";

        assertTrue(receipt(orders, order, false, false, true).contains("\n1x " + pizza + " 10.50\n"));
        String full = "1x \nMargherita 12in\nSize: L\nDips: Garlic dip\nToppings: +Olives, Extra cheese\n10.50\n";
        assertTrue(receipt(orders, order, false, true, false).contains(full));
        // In full, options and extras take their own lines even when single lines are asked for.
        assertTrue(receipt(orders, order, false, true, true).contains(full));
        assertTrue(receipt(orders, order, true, false, false).contains(ENLARGED + "1x " + NORMAL + "\n" + ENLARGED + "Margherita 12in"
                + NORMAL + " " + ENLARGED + "L" + NORMAL + ENLARGED + " +Garlic dip ++Olives +Extra cheese" + NORMAL
                + "\n" + ENLARGED + "10.50" + NORMAL + "\n"));
        assertTrue(receipt(orders, order, true, false, false).contains(ENLARGED + "DISCOUNT\n10% off first order\n1.90\n"));

        JsonObject item = JsonParser.parseString("{\"name\": \"Pork dumplings\", \"quantity\": 1, \"amount\": \"6.00\","
                + " \"menu_category\": {\"index\": 1}, \"menu_item\": {\"internal_name\": \"Pork \u997a\u5b50\"},"
                + " \"menu_item_option_choices\": [], \"menu_item_extra_choices\": []}").getAsJsonObject();
        JsonObject changes = new JsonObject();
        changes.add("order_items", JsonParser.parseString("[" + item + "]"));
        Order dumplings = place(orders, changes);
        String gbk = new String("\u997a\u5b50".getBytes(Charset.forName("GBK")), ISO_8859_1);
        assertTrue(receipt(orders, dumplings, false, false, true).contains("1x Pork \u001c&" + gbk + "\u001c. 6.00"));
        assertTrue(receipt(orders, dumplings, true, false, true).contains(ENLARGED + "Pork " + NORMAL
                + "\u001c&\u001c!\u000c" + gbk + "\u001c!\u0000\u001c."));
    }

    @Test
    public void withoutAPairedPrinterBothDetailScreensSayNotFound() throws Exception {
        setting("printing_enabled");
        enableBluetooth();
        OrdersActivity orders = logIn();
        OrderDetailActivity detail = OrderActionsTest.openDetails(orders, 106, R.id.accepted_order_details_button);
        detail.findViewById(R.id.print_button).performClick();
        assertEquals(detail.getString(R.string.bluetooth_device_not_found_error), message(latestDialog()));

        orders.onNavigationItemSelected(((NavigationView) orders.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_history));
        HistoryActivity history = startNext(orders, HistoryActivity.class);
        OrderHistoryListFragment historyList = (OrderHistoryListFragment) history.getSupportFragmentManager().findFragmentById(R.id.historic_order_list_fragment);
        waitFor(() -> historyList.historyLoaded);
        shadowOf(historyList.getListView()).performItemClick(0);
        HistoricOrderDetailActivity historic = startNext(history, HistoricOrderDetailActivity.class);
        Dialog first = latestDialog();
        historic.findViewById(R.id.print_button).performClick();
        assertNotSame(first, latestDialog());
        assertEquals(detail.getString(R.string.bluetooth_device_not_found_error), message(latestDialog()));

        // Once the printer is paired, the same button prints the historic order.
        pairPrinter();
        historic.findViewById(R.id.print_button).performClick();
        assertTrue(printed().contains("Reference: " + historic.order.getReference() + "\n"));
    }

    @Test
    public void anAutoPrintedReceiptIsNotPrintedAgainWhenTheDetailScreenIsRecreated() throws Exception {
        setting("printing_enabled");
        setting("auto_print");
        setting("show_order_details_on_accept");
        pairPrinter();
        OrdersActivity orders = logIn();
        OrderActionsTest.row(orders, 101).findViewById(R.id.order_accept_button).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(orders).getNextStartedActivity()) != null);
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class, next[0]).setup();
        assertTrue(printed().contains("Reference: HK4F7A\n"));

        // Turned round: Android saves the screen, ends it (closing the printer) and makes it again.
        Bundle saved = new Bundle();
        detail.pause().saveInstanceState(saved).stop().destroy();
        ShadowBluetoothDevice.reset();
        pairPrinter();
        Robolectric.buildActivity(OrderDetailActivity.class, next[0]).setup(saved);
        assertEquals("", printed());
    }

    @Test
    public void autoPrintsAcceptedAndReceivedOrders() throws Exception {
        setting("printing_enabled");
        setting("auto_print");
        setting("auto_print_received");
        pairPrinter();
        OrdersActivity orders = logIn();

        StringBuilder sheet = new StringBuilder();
        Order received = place(orders, new JsonObject());
        waitFor(() -> sheet.append(printed()).indexOf("Reference: " + received.getReference() + "\n") >= 0);

        OrderActionsTest.row(orders, 101).findViewById(R.id.order_accept_button).performClick();
        waitFor(() -> sheet.append(printed()).indexOf("Reference: HK4F7A\n") >= 0);
    }
}
