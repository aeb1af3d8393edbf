/*
 * Retrofit service whose getHistory call issues GET history and parses the reply into Orders.
 */
package uk.co.torvotix.my_orders_notify.api;

import retrofit2.Call;

import retrofit2.http.GET;

import uk.co.torvotix.my_orders_notify.models.Orders;

public interface HistoryAPI {

    @GET("history")
    Call<Orders> getHistory();

}
