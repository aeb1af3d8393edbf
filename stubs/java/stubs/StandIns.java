// Starts the stand-ins for the two servers the app needs and can't reach here: the merchant API
// (MerchantApi, over the data in Store) and Pusher's channel service (ChannelServer), with the seed
// data of stubs/data. Run from the command line (main prints the ports) or in-process by tests.
package stubs;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class StandIns {

    /** One order summary written to the outbox by send_order_summary. */
    public record Report(String email, String reportLength, int orderCount, BigDecimal total, String sentAt) {
    }

    static volatile boolean verbose;

    private static Store store;
    private static MerchantApi api;
    private static ChannelServer channels;

    private StandIns() {
    }

    /** Starts both stand-ins on free ports with fresh seed data (restarts them if running). */
    public static void start() throws IOException, InterruptedException {
        start(0, 0);
    }

    /** Starts both stand-ins on the given ports (0 = a free port) with fresh seed data. */
    public static synchronized void start(int httpPort, int wsPort) throws IOException, InterruptedException {
        stop();
        Store data = new Store(Store.seedDir());
        MerchantApi merchantApi = new MerchantApi(data, httpPort);
        ChannelServer channelServer = null;
        try {
            channelServer = new ChannelServer(wsPort, () -> Store.string(data.business, "pusher_key"));
            channelServer.open();
        } catch (IOException | InterruptedException e) {
            merchantApi.stop();
            if (channelServer != null) {
                channelServer.stop();
            }
            throw e;
        }
        ChannelServer events = channelServer;
        data.events = (event, payload) ->
                events.trigger(Store.string(data.business, "pusher_channel_id"), event, payload.toString());
        api = merchantApi;
        store = data;
        channels = channelServer;
    }

    public static synchronized void stop() throws IOException, InterruptedException {
        if (api != null) {
            api.stop();
            channels.stop();
        }
        api = null;
        channels = null;
        store = null;
    }

    /** Reloads the seed data (times made relative to now again); clears sessions, outbox and request log. */
    public static void reset() throws IOException {
        running().load();
    }

    public static int httpPort() {
        running();
        return api.port();
    }

    public static int wsPort() {
        running();
        return channels.getPort();
    }

    /** The base URL the app's Retrofit client takes: http://localhost:{httpPort}/merchant_api/v1/ */
    public static String baseUrl() {
        return "http://localhost:" + httpPort() + MerchantApi.PREFIX;
    }

    /** The business: email, password, business_name, pusher_key, pusher_channel_id, flags. */
    public static JsonObject business() {
        Store data = running();
        synchronized (data) {
            return data.business.deepCopy();
        }
    }

    /** The order as the stand-in holds it now, or null. */
    public static JsonObject order(int id) {
        Store data = running();
        synchronized (data) {
            JsonObject order = data.order(id);
            return order == null ? null : order.deepCopy();
        }
    }

    public static String orderStatus(int id) {
        JsonObject order = order(id);
        return order == null ? null : Store.string(order, "status");
    }

    /** The trading day of that name ("monday" … "sunday") as held now, or null. */
    public static JsonObject tradingDay(String day) {
        Store data = running();
        synchronized (data) {
            for (JsonObject tradingDay : data.days) {
                if (day.equalsIgnoreCase(Store.string(tradingDay, "day"))) {
                    return tradingDay.deepCopy();
                }
            }
            return null;
        }
    }

    public static boolean openForBusiness() {
        return running().openForBusiness();
    }

    public static boolean manuallyClosed() {
        Store data = running();
        synchronized (data) {
            return Store.flag(data.business, "manually_closed");
        }
    }

    /** Sets a flag of the business (payment_overdue, app_update_required …), as the merchant's back office would. */
    public static void setBusinessFlag(String key, boolean value) {
        Store data = running();
        synchronized (data) {
            data.business.addProperty(key, value);
        }
    }

    /** Sets the app version the back office recommends (recommended_app_version). */
    public static void setRecommendedAppVersion(String version) {
        Store data = running();
        synchronized (data) {
            data.business.addProperty("recommended_app_version", version);
        }
    }

    /** Sets a fulfilment time of today's trading day (collection_fulfilment_time …; null for none), as the back office would. */
    public static void setTodaysTime(String key, String value) {
        Store data = running();
        synchronized (data) {
            data.today().addProperty(key, value);
        }
    }

    public static List<Report> outbox() {
        Store data = running();
        synchronized (data) {
            return new ArrayList<>(data.outbox);
        }
    }

    /** Every request received, oldest first: "METHOD /path", then its form fields {k=v, ...} or its body. */
    public static List<String> requests() {
        Store data = running();
        synchronized (data) {
            return new ArrayList<>(data.requests);
        }
    }

    private static synchronized Store running() {
        if (store == null) {
            throw new IllegalStateException("The stand-ins are not running: call StandIns.start()");
        }
        return store;
    }

    /** Arguments: [httpPort [wsPort]], by default 8080 and 8090. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        verbose = true;
        start(httpPort, wsPort);
        JsonObject business = business();
        System.out.println("Merchant API stand-in: " + baseUrl() + " (http port " + httpPort() + ")");
        System.out.println("Pusher stand-in: ws://localhost:" + wsPort() + "/app/" + Store.string(business, "pusher_key")
                + " (ws port " + wsPort() + ", channel " + Store.string(business, "pusher_channel_id") + ")");
        System.out.println("Login: " + Store.string(business, "email") + " / " + Store.string(business, "password"));
        System.out.println("New order: curl -H 'Content-Type: application/json' --data @stubs/data/new_order.json http://localhost:"
                + httpPort() + "/stub/orders");
        new CountDownLatch(1).await();
    }
}
