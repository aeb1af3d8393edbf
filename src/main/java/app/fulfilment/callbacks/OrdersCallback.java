/*
 * Handles the reply to an orders fetch for OrdersActivity. A non-null body goes to handleOrders,
 * along with the accepted order id given at construction. A network failure or non-2xx reply opens
 * the retry dialog.
 */
package app.fulfilment.callbacks;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.OrdersActivity;
import uk.co.torvotix.my_orders_notify.models.Orders;

public class OrdersCallback implements Callback<Orders> {

    private final OrdersActivity activity;
    private final int acceptedOrderId;

    public OrdersCallback(OrdersActivity activity, int acceptedOrderId) {
        this.activity = activity;
        this.acceptedOrderId = acceptedOrderId;
    }

    @Override
    public void onFailure(Call<Orders> call, Throwable t) {
        activity.showRetryDialog(false, false);
        if (t.getLocalizedMessage() != null) {
            Log.e("MyOrders", t.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call<Orders> call, Response<Orders> response) {
        if (response.isSuccessful()) {
            Orders orders = response.body();
            // A 2xx reply with an empty body does nothing, showing neither orders nor the retry
            // dialog.
            if (orders != null) {
                activity.handleOrders(orders, false, -1, true, acceptedOrderId);
            }
        } else {
            // The first flag is true only for HTTP 401; a 500, for example, passes false.
            activity.showRetryDialog(response.raw().code() == 401, false);
        }
    }
}
