package app.fulfilment.callbacks;

import android.util.Log;

import api.ApiCall;
import api.ApiCallback;
import http.EmptyResponse;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.OrdersActivity;

/**
 * After an order update succeeds, reloads the order list; failures are only logged and non-2xx
 * responses are ignored.
 */
public class OrdersUpdateCallback implements ApiCallback<EmptyResponse> {

    private final OrdersActivity activity;

    public OrdersUpdateCallback(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(ApiCall<EmptyResponse> call, Throwable t) {
        if (t.getLocalizedMessage() != null) {
            Log.e("MyOrders", t.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(ApiCall<EmptyResponse> call, Response<EmptyResponse> response) {
        if (response.isSuccessful()) {
            activity.fetchOrders(false, -1);
        }
    }
}
