// Stands in for Pusher's channel service (ws-eu.pusher.com:443): a plain ws server on localhost
// speaking the Pusher protocol the app's client uses, on path /app/{key}: connection_established,
// subscribe, ping/pong, and the business's events pushed to the sockets subscribed to a channel.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

final class ChannelServer extends WebSocketServer {

    private final Supplier<String> key;
    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private volatile Exception failure;

    ChannelServer(int port, Supplier<String> key) throws IOException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), available(port)));
        this.key = key;
    }

    /** The port if it is free (else BindException), or for 0 a free port. */
    private static int available(int port) throws IOException {
        try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Starts the server thread and waits until it accepts connections. */
    void open() throws IOException, InterruptedException {
        start();
        for (int i = 0; i < 500; i++) {
            if (failure != null) {
                throw new IOException("Pusher stand-in could not start", failure);
            }
            try {
                new Socket(InetAddress.getLoopbackAddress(), getPort()).close();
                return;
            } catch (IOException notYet) {
                // not bound yet
            }
            Thread.sleep(10);
        }
        throw new IOException("Pusher stand-in did not start");
    }

    private static String message(String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        message.addProperty("data", data);
        return message.toString();
    }

    /** Sends the event, its data as a JSON string, to every socket subscribed to the channel. */
    void trigger(String channel, String event, String data) {
        subscriptions.forEach((socket, channels) -> {
            if (channels.contains(channel) && socket.isOpen()) {
                socket.send(message(event, channel, data));
            }
        });
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        // The query string, where the Pusher client puts its protocol version, is dropped unread,
        // whereas Pusher refuses a connection whose protocol version it does not support.
        String path = handshake.getResourceDescriptor().split("\\?")[0];
        if (!path.equals("/app/" + key.get())) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Could not find app by key " + path.replaceFirst("^/app/", ""));
            error.addProperty("code", 4001);
            socket.send(message("pusher:error", null, error.toString()));
            socket.close(4001, "App key not found");
            return;
        }
        subscriptions.put(socket, ConcurrentHashMap.newKeySet());
        JsonObject established = new JsonObject();
        established.addProperty("socket_id", random.nextInt(100000) + "." + random.nextInt(10000000));
        established.addProperty("activity_timeout", 120);
        socket.send(message("pusher:connection_established", null, established.toString()));
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        Set<String> channels = subscriptions.get(socket);
        if (channels == null) {
            return;
        }
        String event;
        JsonElement data;
        try {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            event = Store.string(message, "event");
            data = message.get("data");
            if (data != null && data.isJsonPrimitive()) {
                data = JsonParser.parseString(data.getAsString());
            }
        } catch (RuntimeException e) {
            return;
        }
        String channel = data != null && data.isJsonObject() ? Store.string(data.getAsJsonObject(), "channel") : null;
        // Other events, client- events among them, are dropped, whereas Pusher relays client
        // events on private and presence channels to the channel's other subscribers.
        if ("pusher:ping".equals(event)) {
            socket.send(message("pusher:pong", null, "{}"));
        } else if ("pusher:subscribe".equals(event) && channel != null) {
            channels.add(channel);
            socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
        } else if ("pusher:unsubscribe".equals(event) && channel != null) {
            channels.remove(channel);
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        subscriptions.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        if (socket == null) {
            failure = e;
        }
    }
}
