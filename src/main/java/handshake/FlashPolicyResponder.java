/*
 * Builds the Flash cross-domain policy reply for a connection, allowing any domain on the local
 * port the socket is bound to, with a null character ending the reply.
 */
package handshake;

import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.WebSocketListener;
import com.pusher.java_websocket.exceptions.InvalidHandshakeException;
import com.pusher.java_websocket.handshake.ClientHandshake;

import java.net.InetSocketAddress;

/**
 * Used to answer the Flash client policy requests.
 */

public abstract class FlashPolicyResponder implements WebSocketListener {

    public String buildPolicyResponse(ClientHandshake clientHandshake) throws InvalidHandshakeException {

        WebSocket connection = (WebSocket)clientHandshake;

        String policy = "<cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"";

        InetSocketAddress address = connection.getLocalSocketAddress();
        // With no bound local address there is no port to name, so the request fails as an invalid
        // handshake.
        if (address == null)
            throw new InvalidHandshakeException("socket not bound");

        StringBuffer buffer = new StringBuffer(90);
        buffer.append(policy);
        buffer.append(address.getPort());
        // Example: port 8080 gives to-ports="8080" /></cross-domain-policy> followed by the null
        // character.
        buffer.append("\" /></cross-domain-policy>\0");

        return buffer.toString();
    }
}
