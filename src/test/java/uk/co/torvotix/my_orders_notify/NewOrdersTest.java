package uk.co.torvotix.my_orders_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.torvotix.my_orders_notify.OrdersScreenTest.list;
import static uk.co.torvotix.my_orders_notify.OrdersScreenTest.rows;
import static uk.co.torvotix.my_orders_notify.OrdersScreenTest.texts;

import android.app.Instrumentation;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.fulfilment.callbacks.OrdersAlertTimerTask;
import stubs.StandIns;
import uk.co.torvotix.my_orders_notify.api.OrderAPI;
import uk.co.torvotix.my_orders_notify.models.Order;
import uk.co.torvotix.my_orders_notify.models.Orders;

/** Issue 6: new orders arrive by themselves and are announced. */
public class NewOrdersTest extends AppTest {

    /**
     * MediaInfo gets a duration of 3600000 ms, one hour, and no preparation delay, so a started
     * alert cannot end before isPlaying() is read.
     */
    @Before
    public void longAlert() {
        // An alert that is still playing when checked, so each start shows.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /** A customer places the sample order online; returns its id. */
    static int placeOrder() throws Exception {
        Request request = new Request.Builder().url("http://localhost:" + StandIns.httpPort() + "/stub/orders")
                .post(RequestBody.create(MediaType.get("application/json"),
                        Files.readAllBytes(Paths.get("stubs/data/new_order.json")))).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject().get("id").getAsInt();
    }

    static OrdersActivity logInSubscribed() throws Exception {
        OrdersActivity orders = logIn();
        // Waiting for the subscription first means a pushed event cannot be sent before the screen
        // listens for it.
        waitFor(orders.pusherChannel::isSubscribed);
        return orders;
    }

    @Test
    public void newOrderArrivesThroughTheChannelAndIsAnnounced() throws Exception {
        OrdersActivity orders = logInSubscribed();
        // Pausing first means isPlaying() can only read true later if the new order started the
        // alert again.
        orders.alertPlayer.pause();

        int id = placeOrder();
        waitFor(() -> list(orders).getListAdapter().getCount() == 18);
        List<String> row = texts(rows(orders).get(id), false);
        assertTrue(row.containsAll(List.of("New Delivery Order", "Items: 3", "£16.00", "Accept")));
        assertTrue(orders.alertPlayer.isPlaying());
        assertNotNull(orders.pollTimer);
    }

    @Test
    public void anUnlistedOrderIsAnnouncedEvenWhenAListedOneComesAfterIt() throws Exception {
        OrdersActivity orders = logIn();
        orders.alertPlayer.pause();
        Orders body = orders.apiClient.getOrderAPI().getOrders().execute().body();
        // An order the list doesn't hold yet, first in the answer, before the listed new ones.
        Gson gson = new Gson();
        // The first order is copied through Gson as a JSON tree, given id 999, which no listed
        // order has, and inserted first so the listed orders follow it.
        JsonObject unlisted = gson.toJsonTree(body.getOrders().get(0)).getAsJsonObject();
        unlisted.addProperty("id", 999);
        body.getOrders().add(0, gson.fromJson(unlisted, Order.class));
        // handleOrders is called directly with the altered body, so no server round trip is
        // involved and only the added order can start the alert.
        orders.handleOrders(body, false, -1, false, 0);
        assertTrue(orders.alertPlayer.isPlaying());
    }

    @Test
    public void refreshForAnOrderAlreadyInThatStateFetchesNothing() throws Exception {
        OrdersActivity orders = logInSubscribed();
        // A one-element array holds the count so the anonymous observer can increment it.
        int[] updates = {0};
        list(orders).getListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updates[0]++;
            }
        });
        // Another device sets orders to the state they are listed in, then accepts one.
        OrderAPI api = orders.apiClient.getOrderAPI();
        // The first two calls give the same current and new status, and only 101 really moves,
        // from acceptance_pending to accepted. Exactly one onChanged is therefore expected.
        api.updateOrderStatus(106, "accepted", "accepted").execute();
        api.updateOrderStatus(111, "delivery_job_in_progress", "delivery_job_in_progress").execute();
        api.updateOrderStatus(101, "acceptance_pending", "accepted").execute();

        waitFor(() -> updates[0] > 0);
        // settle() after the first change lets any late extra refresh arrive, so the count of 1 is
        // not just an early read.
        settle();
        assertEquals(1, updates[0]);
        assertEquals(List.of("Complete", "Details"), texts(rows(orders).get(101), true));
    }

    @Test
    public void repeatingAlertPlaysOnlyWhileAnOrderAwaitsAcceptance() throws Exception {
        OrdersActivity orders = logInSubscribed();
        assertNotNull(orders.pollTimer);
        orders.alertPlayer.pause();
        // What the poll timer's thread does each period.
        new OrdersAlertTimerTask(orders).run();
        settle();
        assertTrue(orders.alertPlayer.isPlaying());

        OrderAPI api = orders.apiClient.getOrderAPI();
        // Accepting 101 to 105 leaves nothing in acceptance_pending, which the wait below confirms
        // before the timer task runs again.
        for (int id = 101; id <= 105; id++) {
            api.updateOrderStatus(id, "acceptance_pending", "accepted").execute();
        }
        waitFor(() -> orders.orders.stream().noneMatch(o -> o.getStatus().equals("acceptance_pending")));
        settle();
        orders.alertPlayer.pause();
        new OrdersAlertTimerTask(orders).run();
        settle();
        assertFalse(orders.alertPlayer.isPlaying());
    }

    @Test
    public void repeatingAlertIsOffAtMinusOne() throws Exception {
        // The frequency is stored as a string and written before logIn, so the screen sees -1 from
        // the start and never creates the timer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("order_alert_frequency", "-1").commit();
        OrdersActivity orders = logInSubscribed();
        assertNull(orders.pollTimer);

        // A new order still arrives and sounds once, and the repeating alert stays off.
        orders.alertPlayer.pause();
        int id = placeOrder();
        waitFor(() -> rows(orders).containsKey(id));
        settle();
        assertTrue(orders.alertPlayer.isPlaying());
        assertNull(orders.pollTimer);
    }

    @Test
    public void resumeRefreshesTheDeliveryStatusesOfListedDeliveryJobs() throws Exception {
        OrdersActivity orders = logIn();
        List<Order> before = orders.orders;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(orders);
        instrumentation.callActivityOnResume(orders);
        // The list reloads after the server refreshed them.
        waitFor(() -> orders.orders != before);

        List<Integer> withJobs = new ArrayList<>();
        for (Order order : before) {
            if (StandIns.order(order.getId()).has("delivery_job")) {
                withJobs.add(order.getId());
            }
        }
        assertEquals(List.of(111, 112, 113, 114, 115, 116), withJobs.stream().sorted().toList());
        String sent = "POST /merchant_api/v1/orders/refresh_delivery_statuses {\"orders\":" + withJobs + "}";
        assertTrue(StandIns.requests().contains(sent.replace(", ", ",")));
    }
}
