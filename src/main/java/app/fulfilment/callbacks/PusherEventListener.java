/*
 * Listens to the Pusher client connection: errors are logged under the MyOrders tag with the
 * exception and its stack trace, while the state-change callback has an empty body.
 */
package app.fulfilment.callbacks;

import android.util.Log;

import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionStateChange;

import uk.co.torvotix.my_orders_notify.OrdersActivity;

public class PusherEventListener implements ConnectionEventListener {

    public PusherEventListener(OrdersActivity activity) {
    }

    @Override
    public void onError(String message, String code, Exception e) {
        Log.e("MyOrders", "Pusher Exception", e);
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
    }
}
