/*
 * Retrofit service that reads trading days and writes them back, either per day as form fields or
 * as a whole JSON body.
 */
package uk.co.torvotix.my_orders_notify.api;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import uk.co.torvotix.my_orders_notify.models.TradingDays;

public interface TradingDaysAPI {

    @GET("trading_days")
    Call<TradingDays> getTradingDays();

    /**
     * Form-encoded update of one day's three fulfilment times by id; the reply is parsed as
     * TradingDays.
     */
    @FormUrlEncoded
    @POST("trading_day")
    Call<TradingDays> updateFulfilmentTimes(@Field("id") int id,
                                            @Field("collection_fulfilment_time") String collectionFulfilmentTime,
                                            @Field("delivery_fulfilment_time") String deliveryFulfilmentTime,
                                            @Field("beat_the_queue_fulfilment_time") String beatTheQueueFulfilmentTime);

    /**
     * Sends the whole TradingDays object as JSON through Gson and returns the raw body.
     */
    @POST("business_hours")
    Call<ResponseBody> updateBusinessHours(@Body TradingDays tradinDays);
}
