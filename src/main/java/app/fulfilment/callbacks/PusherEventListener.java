package app.fulfilment.callbacks;

import android.util.Log;

import java.util.Objects;

import push.ConnectionStateEvent;
import push.PusherConnectionListener;
import uk.co.torvotix.my_orders_notify.OrdersActivity;

/**
 * Logs connection errors with their stack trace under the MyOrders tag; the activity argument is
 * not kept.
 */
public class PusherEventListener implements PusherConnectionListener {

    public PusherEventListener(OrdersActivity activity) {
    }

    @Override
    public void onError(String message, String code, Exception e) {
        Log.e("MyOrders", "Pusher Exception", e);
    }

    @Override
    public void onConnectionStateChange(ConnectionStateEvent connectionStateChange) {
        Objects.toString(connectionStateChange.previousState);
        Objects.toString(connectionStateChange.currentState);
    }
}
