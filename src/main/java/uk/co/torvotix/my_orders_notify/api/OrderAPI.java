/*
 * Retrofit service for live orders: fetching the list, changing one order's status, and asking the
 * server to refresh delivery statuses.
 */
package uk.co.torvotix.my_orders_notify.api;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import uk.co.torvotix.my_orders_notify.models.Orders;
import uk.co.torvotix.my_orders_notify.models.RefreshOrderDeliveryStatusesRequest;

public interface OrderAPI {

    @GET("orders")
    Call<Orders> getOrders();

    /**
     * Sends both statuses as multipart form parts; the id fills the path, e.g. 42 gives orders/42.
     */
    @Multipart
    @PATCH("orders/{id}")
    Call<ResponseBody> updateOrderStatus(@Path("id") int id,
                                         @Part("current_status") String currentStatus,
                                         @Part("new_status") String newStatus);

    /**
     * The request object is serialised to JSON by the Gson converter, and the body is returned
     * raw.
     */
    @Headers("Content-type: application/json")
    @POST("orders/refresh_delivery_statuses")
    Call<ResponseBody> refreshDeliveryStatus(@Body RefreshOrderDeliveryStatusesRequest orderIds);
}
