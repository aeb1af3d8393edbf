/*
 * Retrofit service that posts the trading status as a form field, returning the raw body.
 */
package uk.co.torvotix.my_orders_notify.api;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SettingsAPI {

    @POST("settings/update_status")
    @FormUrlEncoded
    Call<ResponseBody> updateTradingStatus(@Field("status") String status);

}
