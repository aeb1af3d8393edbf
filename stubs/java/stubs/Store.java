// Stands in for the merchant's back end behind the merchant API: the business and its login,
// trading days, orders, sessions and sent order summaries. Loaded from the seed files in
// stubs/data (times given there as numbers are minutes from now), then changed by the API calls.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

/**
 * Holds the business, trading days and orders as mutable Gson objects, alongside sessions, the
 * outbox and the request log, and load resets all of them from the seed directory. While loading,
 * numeric time fields become timestamps that many minutes from now. Every method that changes
 * state is synchronized on the Store instance, and code outside it locks the same object before
 * touching its lists. Orders and trading days go out in replies as deep copies, so the held
 * objects change only through these methods. Status changes and placed orders are pushed through
 * the events consumer, which does nothing until StandIns sets it.
 */
final class Store {

    /** A reply of the back end: HTTP status and JSON body. */
    record Reply(int code, JsonElement body) {
    }

    static final List<String> FINISHED = Arrays.asList("complete", "rejected", "cancelled");
    /** Statuses left out of order summaries. */
    static final List<String> NOT_TAKEN = Arrays.asList("acceptance_pending", "rejected", "cancelled");
    static final List<String> TIME_KEYS = Arrays.asList(
            "created_at", "updated_at", "fulfilment_time", "pickup_time", "driver_eta", "last_status_update");
    /** The reports screen's radio tags: summaries over the last 1, 7 and 30 days. */
    static final Map<String, Integer> REPORT_DAYS = Map.of("day", 1, "week", 7, "month", 30);
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final DateTimeFormatter HOURS = DateTimeFormatter.ofPattern("H:mm");

    private final Path dir;
    /** Receives each pushed event: name and data; set by StandIns. */
    BiConsumer<String, JsonObject> events = (name, data) -> { };

    JsonObject business;
    List<JsonObject> days;
    List<JsonObject> orders;
    final Map<String, String> sessions = new HashMap<>();
    final List<StandIns.Report> outbox = new ArrayList<>();
    final List<String> requests = new ArrayList<>();

    Store(Path dir) throws IOException {
        this.dir = dir;
        load();
    }

    /** The seed directory: system property stubs.data, else stubs/data here or above. */
    static Path seedDir() {
        String property = System.getProperty("stubs.data");
        if (property != null) {
            return Paths.get(property);
        }
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            if (Files.isDirectory(p.resolve("stubs/data"))) {
                return p.resolve("stubs/data");
            }
        }
        return Paths.get("stubs/data");
    }

    synchronized void load() throws IOException {
        business = read("business.json").getAsJsonObject();
        days = list(read("trading_days.json").getAsJsonObject().getAsJsonArray("trading_days"));
        orders = list(read("orders.json").getAsJsonObject().getAsJsonArray("orders"));
        orders.forEach(Store::resolveTimes);
        sessions.clear();
        outbox.clear();
        requests.clear();
    }

    private JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(dir.resolve(name))) {
            return JsonParser.parseReader(reader);
        }
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    static String time(long minutesFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        return format.format(new Date(new Date().getTime() + minutesFromNow * 60000L));
    }

    static Date parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Replaces the numbers under time keys, at any depth, by the time that many minutes from now. */
    static void resolveTimes(JsonObject object) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                resolveTimes(value.getAsJsonObject());
            } else if (TIME_KEYS.contains(entry.getKey()) && value.isJsonPrimitive()
                    && value.getAsJsonPrimitive().isNumber()) {
                entry.setValue(new JsonPrimitive(time(value.getAsLong())));
            }
        }
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean flag(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    JsonObject order(int id) {
        for (JsonObject order : orders) {
            if (order.get("id").getAsInt() == id) {
                return order;
            }
        }
        return null;
    }

    JsonObject today() {
        String name = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        for (JsonObject day : days) {
            if (name.equalsIgnoreCase(string(day, "day"))) {
                return day;
            }
        }
        return new JsonObject();
    }

    /** A session runs from its opening minute through its closing minute. */
    static boolean inSession(JsonObject day, String session, LocalTime now) {
        if (!flag(day, "open_for_" + session)) {
            return false;
        }
        try {
            LocalTime opening = LocalTime.parse(string(day, session + "_opening_time"), HOURS);
            LocalTime closing = LocalTime.parse(string(day, session + "_closing_time"), HOURS);
            LocalTime minute = now.truncatedTo(ChronoUnit.MINUTES);
            return !minute.isBefore(opening) && !minute.isAfter(closing);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Open for business: within today's open hours and not closed by hand. */
    synchronized boolean openForBusiness() {
        LocalTime now = LocalTime.now();
        JsonObject day = today();
        return (inSession(day, "lunch", now) || inSession(day, "dinner", now)) && !flag(business, "manually_closed");
    }

    // ---- the merchant API's work ----

    synchronized Reply login(String email, String password) {
        if (email == null || password == null || !email.equalsIgnoreCase(string(business, "email"))
                || !password.equals(string(business, "password"))) {
            return error(401, "Invalid email or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, string(business, "email"));
        JsonObject login = new JsonObject();
        login.addProperty("token", token);
        for (String key : new String[]{"business_name", "pusher_key", "pusher_channel_id", "delivery_by_stuart"}) {
            login.add(key, business.get(key));
        }
        return new Reply(200, login);
    }

    synchronized boolean authorised(String email, String token) {
        return email != null && token != null && email.equalsIgnoreCase(sessions.get(token));
    }

    private JsonArray selectOrders(boolean finished) {
        JsonArray array = new JsonArray();
        for (JsonObject order : orders) {
            if (FINISHED.contains(string(order, "status")) == finished) {
                array.add(order.deepCopy());
            }
        }
        return array;
    }

    synchronized Reply currentOrders() {
        JsonObject body = new JsonObject();
        body.add("orders", selectOrders(false));
        JsonObject day = today();
        body.addProperty("business_name", string(business, "business_name"));
        body.addProperty("open_for_business", openForBusiness());
        body.addProperty("manually_closed", flag(business, "manually_closed"));
        body.addProperty("payment_overdue", flag(business, "payment_overdue"));
        body.addProperty("current_colletion_time", string(day, "collection_fulfilment_time"));
        body.addProperty("current_delivery_time", string(day, "delivery_fulfilment_time"));
        body.addProperty("current_beat_the_queue_time", string(day, "beat_the_queue_fulfilment_time"));
        body.addProperty("app_update_recommended", flag(business, "app_update_recommended"));
        body.addProperty("app_update_required", flag(business, "app_update_required"));
        body.addProperty("recommended_app_version", string(business, "recommended_app_version"));
        return new Reply(200, body);
    }

    synchronized Reply history() {
        JsonObject body = new JsonObject();
        body.add("orders", selectOrders(true));
        body.addProperty("business_name", string(business, "business_name"));
        return new Reply(200, body);
    }

    synchronized Reply updateStatus(int id, String currentStatus, String newStatus) {
        JsonObject order = order(id);
        if (order == null) {
            return error(404, "No order " + id);
        }
        if (currentStatus == null || !currentStatus.equals(string(order, "status"))) {
            return error(409, "Order " + id + " is " + string(order, "status"));
        }
        if (newStatus == null || newStatus.isEmpty()) {
            return error(400, "new_status is missing");
        }
        order.addProperty("status", newStatus);
        order.addProperty("updated_at", time(0));
        JsonObject event = new JsonObject();
        event.addProperty("order_id", id);
        event.addProperty("order_status", newStatus);
        JsonElement job = order.get("delivery_job");
        if (job != null && job.isJsonObject()) {
            event.addProperty("delivery_status", string(job.getAsJsonObject(), "my_orders_status"));
        }
        events.accept("refresh", event);
        return new Reply(200, order.deepCopy());
    }

    synchronized Reply refreshDeliveryStatuses(List<Integer> ids) {
        for (int id : ids) {
            if (order(id) == null) {
                return error(404, "No order " + id);
            }
        }
        String now = time(0);
        for (int id : ids) {
            JsonElement job = order(id).get("delivery_job");
            if (job != null && job.isJsonObject()) {
                job.getAsJsonObject().addProperty("last_status_update", now);
            }
        }
        return new Reply(200, new JsonObject());
    }

    private JsonObject tradingDaysBody() {
        JsonArray array = new JsonArray();
        days.forEach(day -> array.add(day.deepCopy()));
        JsonObject body = new JsonObject();
        body.add("trading_days", array);
        return body;
    }

    synchronized Reply tradingDays() {
        return new Reply(200, tradingDaysBody());
    }

    private JsonObject day(int id) {
        for (JsonObject day : days) {
            if (day.get("id").getAsInt() == id) {
                return day;
            }
        }
        return null;
    }

    synchronized Reply updateFulfilmentTimes(int id, Map<String, String> times) {
        JsonObject day = day(id);
        if (day == null) {
            return error(404, "No trading day " + id);
        }
        for (String key : new String[]{"collection_fulfilment_time", "delivery_fulfilment_time",
                "beat_the_queue_fulfilment_time"}) {
            if (times.get(key) != null) {
                day.addProperty(key, times.get(key));
            }
        }
        return new Reply(200, tradingDaysBody());
    }

    private static boolean validSession(JsonObject day, String session) {
        if (!flag(day, "open_for_" + session)) {
            return true;
        }
        try {
            LocalTime opening = LocalTime.parse(string(day, session + "_opening_time"), HOURS);
            LocalTime closing = LocalTime.parse(string(day, session + "_closing_time"), HOURS);
            return opening.isBefore(closing);
        } catch (RuntimeException e) {
            return false;
        }
    }

    synchronized Reply updateBusinessHours(List<JsonObject> changes) {
        for (JsonObject change : changes) {
            if (!change.has("id") || day(change.get("id").getAsInt()) == null) {
                return error(404, "No trading day " + change.get("id"));
            }
            if (!validSession(change, "lunch") || !validSession(change, "dinner")) {
                return error(400, string(change, "day") + ": the opening time must be before the closing time");
            }
        }
        for (JsonObject change : changes) {
            JsonObject day = day(change.get("id").getAsInt());
            for (String key : new String[]{"open_for_lunch", "lunch_opening_time", "lunch_closing_time",
                    "open_for_dinner", "dinner_opening_time", "dinner_closing_time"}) {
                JsonElement value = change.get(key);
                if (value == null || value.isJsonNull()) {
                    day.remove(key);
                } else {
                    day.add(key, value.deepCopy());
                }
            }
        }
        return new Reply(200, tradingDaysBody());
    }

    synchronized Reply updateTradingStatus(String status) {
        if (!"open".equals(status) && !"closed".equals(status)) {
            return error(400, "status must be open or closed");
        }
        business.addProperty("manually_closed", "closed".equals(status));
        JsonObject body = new JsonObject();
        body.addProperty("manually_closed", flag(business, "manually_closed"));
        return new Reply(200, body);
    }

    /** Writes to the outbox the number and total of the orders taken in the last 1, 7 or 30 days. */
    synchronized Reply sendOrderSummary(String email, String reportLength) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error(400, "Invalid email");
        }
        Integer length = reportLength == null ? null : REPORT_DAYS.get(reportLength);
        if (length == null) {
            return error(400, "Unknown report_length " + reportLength);
        }
        Date to = new Date();
        Date from = new Date(to.getTime() - length * 24L * 60 * 60 * 1000);
        int count = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject order : orders) {
            Date created = parseTime(string(order, "created_at"));
            if (created != null && !created.before(from) && !created.after(to)
                    && !NOT_TAKEN.contains(string(order, "status"))) {
                count++;
                total = total.add(new BigDecimal(string(order, "amount")));
            }
        }
        StandIns.Report report = new StandIns.Report(email, reportLength, count, total.setScale(2), time(0));
        outbox.add(report);
        if (StandIns.verbose) {
            System.out.println("outbox: " + report);
        }
        JsonObject body = new JsonObject();
        body.addProperty("order_count", count);
        body.addProperty("total", total.setScale(2).toPlainString());
        return new Reply(200, body);
    }

    /** The control call: the order becomes a new acceptance_pending order, announced as new_order. */
    synchronized Reply placeOrder(JsonObject order) {
        int id = 0;
        for (JsonObject existing : orders) {
            id = Math.max(id, existing.get("id").getAsInt());
        }
        id++;
        order.remove("_comment");
        order.addProperty("id", id);
        order.addProperty("status", "acceptance_pending");
        if (!order.has("created_at")) {
            order.addProperty("created_at", 0);
        }
        if (!order.has("updated_at")) {
            order.addProperty("updated_at", 0);
        }
        if (!order.has("reference")) {
            order.addProperty("reference", "web" + id);
        }
        if (!order.has("fulfilment_time")) {
            String duration = string(today(), flag(order, "collect_in_store")
                    ? "collection_fulfilment_time" : "delivery_fulfilment_time");
            String[] parts = (duration == null ? "0:30" : duration).split(":");
            order.addProperty("fulfilment_time", Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]));
        }
        resolveTimes(order);
        orders.add(order);
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        JsonObject event = new JsonObject();
        event.add("message", message);
        events.accept("new_order", event);
        return new Reply(201, order.deepCopy());
    }

    static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new Reply(code, body);
    }
}
