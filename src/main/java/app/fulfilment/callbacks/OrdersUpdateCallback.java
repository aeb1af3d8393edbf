/*
 * Handles the reply to an orders update: a 2xx reply triggers a fresh orders fetch on the
 * activity, while a failure is only logged.
 */
package app.fulfilment.callbacks;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import okhttp3.ResponseBody;
import retrofit2.Response;
import uk.co.torvotix.my_orders_notify.OrdersActivity;

public class OrdersUpdateCallback implements Callback<ResponseBody> {

    private final OrdersActivity activity;

    public OrdersUpdateCallback(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (t.getLocalizedMessage() != null) {
            Log.e("MyOrders", t.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A non-2xx reply gets no refetch, and nothing is logged or shown for it.
        if (response.isSuccessful()) {
            activity.fetchOrders(false, -1);
        }
    }
}
