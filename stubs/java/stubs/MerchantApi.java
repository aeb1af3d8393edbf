// Stands in for the merchant API (https://merchant.example/merchant_api/v1/, the app's Retrofit
// interfaces in api/): a plain HTTP server on localhost that serves /merchant_api/v1/ from the
// Store, plus the control call POST /stub/orders that places a new order.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request on the loopback server through handle, which first logs it in the Store's
 * request list and then dispatches by path: the order-placing control path, anything under PREFIX,
 * or a 404. Under PREFIX, merchant_login checks the email together with the password decrypted by
 * decryptPassword (a failed decryption gives null, so the login fails), while every other route
 * needs an email and token pair that the Store issued at login. Routes are matched on method plus
 * route, with a numeric order path folded to orders/{id}. A RuntimeException thrown while parsing
 * becomes a 400, and every Reply goes back as UTF-8 JSON; handlers run on daemon pool threads, so
 * shared state is guarded by locking the Store.
 */
final class MerchantApi {

    static final String PREFIX = "/merchant_api/v1/";
    private static final Pattern ORDER_PATH = Pattern.compile("orders/(\\d+)");

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor;

    MerchantApi(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "merchant-api-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The key MyOrders.deriveCryptorKey makes: the first 24 bytes of the SHA-256 of its class name, one char each. */
    static String cryptorKey() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("uk.co.torvotix.my_orders_notify.MyOrders".getBytes(StandardCharsets.UTF_8));
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            key.append((char) (digest[i] & 0xff));
        }
        return key.toString();
    }

    static String decryptPassword(String header) {
        try {
            byte[] plain = new AES256JNCryptor().decryptData(Base64.getDecoder().decode(header),
                    cryptorKey().toCharArray());
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | CryptorException | GeneralSecurityException e) {
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Store.Reply reply;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> fields = fields(exchange, body);
        synchronized (store) {
            store.requests.add(method + " " + path + (!fields.isEmpty() ? " " + fields
                    : body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
        }
        try {
            if (path.equals("/stub/orders")) {
                reply = method.equals("POST") ? store.placeOrder(json(body).getAsJsonObject())
                        : Store.error(405, "POST only");
            } else if (path.startsWith(PREFIX)) {
                reply = api(exchange, method, path.substring(PREFIX.length()), body, fields);
            } else {
                reply = Store.error(404, "Not found");
            }
        } catch (RuntimeException e) {
            // Unreadable JSON or form values.
            reply = Store.error(400, "Bad request: " + e.getMessage());
        }
        if (StandIns.verbose) {
            System.out.println(method + " " + path + " -> " + reply.code());
        }
        byte[] out = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code(), out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Store.Reply api(HttpExchange exchange, String method, String route, byte[] body,
                            Map<String, String> fields) {
        String email = exchange.getRequestHeaders().getFirst("X-User-Email");
        if (route.equals("merchant_login")) {
            if (!method.equals("GET")) {
                return Store.error(405, "GET only");
            }
            String password = exchange.getRequestHeaders().getFirst("X-User-Password");
            return store.login(email, password == null ? null : decryptPassword(password));
        }
        if (!store.authorised(email, exchange.getRequestHeaders().getFirst("X-User-Token"))) {
            return Store.error(401, "Not logged in");
        }
        Matcher order = ORDER_PATH.matcher(route);
        String call = method + " " + (order.matches() ? "orders/{id}" : route);
        switch (call) {
            case "GET orders":
                return store.currentOrders();
            case "PATCH orders/{id}":
                return store.updateStatus(Integer.parseInt(order.group(1)),
                        fields.get("current_status"), fields.get("new_status"));
            case "POST orders/refresh_delivery_statuses": {
                List<Integer> ids = new ArrayList<>();
                JsonArray array = json(body).getAsJsonObject().getAsJsonArray("orders");
                array.forEach(id -> ids.add(id.getAsInt()));
                return store.refreshDeliveryStatuses(ids);
            }
            case "GET history":
                return store.history();
            case "GET trading_days":
                return store.tradingDays();
            case "POST trading_day": {
                int id;
                try {
                    id = Integer.parseInt(fields.get("id"));
                } catch (NumberFormatException e) {
                    return Store.error(404, "No trading day " + fields.get("id"));
                }
                return store.updateFulfilmentTimes(id, fields);
            }
            case "POST business_hours": {
                List<JsonObject> days = new ArrayList<>();
                json(body).getAsJsonObject().getAsJsonArray("trading_days")
                        .forEach(day -> days.add(day.getAsJsonObject()));
                return store.updateBusinessHours(days);
            }
            case "POST settings/update_status":
                return store.updateTradingStatus(fields.get("status"));
            case "POST send_order_summary":
                return store.sendOrderSummary(fields.get("email"), fields.get("report_length"));
            default:
                return Store.error(404, "Not found");
        }
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    /** The form or multipart fields of the request. */
    private static Map<String, String> fields(HttpExchange exchange, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        if (type == null || body.length == 0) {
            return fields;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : text.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split > 0 && name.find() && name.start() < split) {
                    String value = part.substring(split + 4);
                    fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        }
        return fields;
    }
}
